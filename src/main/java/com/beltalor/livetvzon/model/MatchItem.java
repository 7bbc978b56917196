/*
 * Models one match listing: league, two teams with logos, status and timing strings, a top icon id
 * and a list of StreamSource entries, filled by Gson and passed between components as a Parcel.
 * The selected flag has no JSON annotation; it is UI state that travels through the parcel as a
 * single byte. Most string getters turn null into an empty string so display code needs no null
 * checks, while the logo getters, getLeague and getStreams return raw values.
 */
package com.beltalor.livetvzon.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MatchItem implements Parcelable {

    @SerializedName("id")
    private int id;

    @SerializedName("league")
    private String league;

    @SerializedName("team1_name")
    private String team1Name;

    @SerializedName("team2_name")
    private String team2Name;

    @SerializedName("team1_logo")
    private String team1Logo;

    @SerializedName("team2_logo")
    private String team2Logo;

    @SerializedName("status")
    private String status;

    /**
     * Ties the match to a top icon by id; a missing key leaves it at 0.
     */
    @SerializedName("top_icon_id")
    private int topIconId;

    @SerializedName("match_time")
    private String matchTime;

    @SerializedName("match_date")
    private String matchDate;

    @SerializedName("display_time")
    private String displayTime;

    @SerializedName("bottom_status")
    private String bottomStatus;

    @SerializedName("streams")
    private List<StreamSource> streams;

    /**
     * Toggled through setSelected; it is written as 1 or 0 and restored as true for any nonzero
     * byte.
     */
    private boolean selected;

    public MatchItem() {
    }

    /**
     * Field order here must mirror writeToParcel exactly, including the int for topIconId between
     * status and matchTime and the trailing selected byte.
     */
    protected MatchItem(Parcel in) {
        id = in.readInt();
        league = in.readString();
        team1Name = in.readString();
        team2Name = in.readString();
        team1Logo = in.readString();
        team2Logo = in.readString();
        status = in.readString();
        topIconId = in.readInt();
        matchTime = in.readString();
        matchDate = in.readString();
        displayTime = in.readString();
        bottomStatus = in.readString();
        streams = in.createTypedArrayList(StreamSource.CREATOR);
        selected = in.readByte() != 0;
    }

    public static final Creator<MatchItem> CREATOR = new Creator<MatchItem>() {
        @Override
        public MatchItem createFromParcel(Parcel in) {
            return new MatchItem(in);
        }

        @Override
        public MatchItem[] newArray(int size) {
            return new MatchItem[size];
        }
    };

    public int getId() {
        return id;
    }

    public String getLeague() {
        return league;
    }

    /**
     * Unlike getLeague, this trims the value and maps null to empty, so " Premier " becomes
     * "Premier".
     */
    public String getLeagueName() {
        return league == null ? "" : league.trim();
    }

    /**
     * Null becomes empty, but whitespace is kept; getTitle trims its own copies.
     */
    public String getTeam1Name() {
        return team1Name == null ? "" : team1Name;
    }

    public String getTeam2Name() {
        return team2Name == null ? "" : team2Name;
    }

    public String getTeam1Logo() {
        return team1Logo;
    }

    public String getTeam2Logo() {
        return team2Logo;
    }

    public String getStatus() {
        return status == null ? "" : status;
    }

    public int getTopIconId() {
        return topIconId;
    }

    public String getMatchTime() {
        return matchTime == null ? "" : matchTime;
    }

    public String getMatchDate() {
        return matchDate == null ? "" : matchDate;
    }

    public String getDisplayTime() {
        return displayTime == null ? "" : displayTime;
    }

    public String getBottomStatus() {
        return bottomStatus == null ? "" : bottomStatus;
    }

    public List<StreamSource> getStreams() {
        return streams;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(league);
        parcel.writeString(team1Name);
        parcel.writeString(team2Name);
        parcel.writeString(team1Logo);
        parcel.writeString(team2Logo);
        parcel.writeString(status);
        parcel.writeInt(topIconId);
        parcel.writeString(matchTime);
        parcel.writeString(matchDate);
        parcel.writeString(displayTime);
        parcel.writeString(bottomStatus);
        parcel.writeTypedList(streams);
        parcel.writeByte((byte) (selected ? 1 : 0));
    }

    // "League - Team1 vs Team2", or just the matchup when there is no league.
    public String getTitle() {
        // Works from the raw fields and trims each one, so league " Cup " with teams "Lions" and
        // "Hawks" gives "Cup - Lions vs Hawks".
        String home = team1Name == null ? "" : team1Name.trim();
        String away = team2Name == null ? "" : team2Name.trim();
        String leagueName = league == null ? "" : league.trim();

        String matchup = home + " vs " + away;

        // With no league and no team names the matchup is " vs ", which trimming turns into "vs".
        if (leagueName.isEmpty()) {
            return matchup.trim();
        }

        return leagueName + " - " + matchup;
    }
}
