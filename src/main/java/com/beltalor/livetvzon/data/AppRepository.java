/*
 * Holds the last loaded home, sports and category responses in one process-wide instance, so
 * separately created screens can read the same data. getInstance creates the instance lazily. Each
 * getter returns null until its setter has been called, and again after clearData.
 */
package com.beltalor.livetvzon.data;

import com.beltalor.livetvzon.model.CategoryResponse;
import com.beltalor.livetvzon.model.HomeResponse;
import com.beltalor.livetvzon.model.SportsResponse;

public class AppRepository {
    private static AppRepository instance;

    private HomeResponse homeData;
    private SportsResponse sportsData;
    private CategoryResponse categoryData;

    private AppRepository() {}

    /**
     * synchronized makes concurrent first calls create only one instance.
     */
    public static synchronized AppRepository getInstance() {
        if (instance == null) {
            instance = new AppRepository();
        }
        return instance;
    }

    public HomeResponse getHomeData() { return homeData; }
    public void setHomeData(HomeResponse homeData) { this.homeData = homeData; }

    public SportsResponse getSportsData() { return sportsData; }
    public void setSportsData(SportsResponse sportsData) { this.sportsData = sportsData; }

    public CategoryResponse getCategoryData() { return categoryData; }
    public void setCategoryData(CategoryResponse categoryData) { this.categoryData = categoryData; }

    public void clearData() {
        homeData = null;
        sportsData = null;
        categoryData = null;
    }
}
