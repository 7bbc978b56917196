#!/usr/bin/env bash
# Android resource build for Maven (there is no Android SDK here): unpacks the AARs that Maven copied to
# TARGET/aar, puts their classes where javac and surefire see them, links all resources with Debian's aapt2
# against the framework of android-framework-res, and compiles one R class per package.
# Usage: tools/android-res.sh TARGET
set -euo pipefail
root=$(cd "$(dirname "$0")/.." && pwd)
out=$1
fw=/usr/share/android-framework-res/framework-res.apk
app_pkg=com.beltalor.livetvzon
work=$out/aar-unpacked flat=$out/res-flat rsrc=$out/generated-sources/r classes=$out/classes
rm -rf "$work" "$flat" "$rsrc"
mkdir -p "$work" "$flat" "$rsrc" "$classes"
pkgs=() libs=()

# compile_res NAME RESDIR MANIFEST: compiles one library's resources and notes its package for its R class.
# Libraries are linked as overlays so that their declare-styleables of the same name merge.
compile_res() {
    [ -d "$2" ] && [ -n "$(ls -A "$2")" ] || return 0
    aapt2 compile --dir "$2" -o "$flat/$1.zip"
    libs+=(-R "$flat/$1.zip")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$3" | head -1)")
}

for aar in "$out"/aar/*.aar; do
    name=$(basename "$aar" .aar) dir=$work/$name
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
    done
    [ -d "$dir/res" ] || continue
    # The framework here is API 29: drop resource folders for newer APIs, and the parts aapt2 2.19 can't read.
    find "$dir/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v([3-9][0-9]|[0-9]{3})' -exec rm -rf {} +
    python3 - "$dir/res" <<'PY'
import os, re, sys
macros = {}
files = [os.path.join(d, f) for d, _, fs in os.walk(sys.argv[1]) for f in fs if f.endswith('.xml')]
for f in files:
    for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(f, encoding='utf-8').read()):
        macros[name] = value
for f in files:
    text = open(f, encoding='utf-8').read()
    new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
    new = re.sub(r'@macro/([A-Za-z0-9_.]+)', lambda m: macros[m.group(1)], new)
    new = new.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
    if new != text:
        open(f, 'w', encoding='utf-8').write(new)
PY
    compile_res "$name" "$dir/res" "$dir/AndroidManifest.xml"
done
for stub in "$root"/stubs/*/; do
    [ -f "$stub/AndroidManifest.xml" ] && compile_res "$(basename "$stub")" "$stub/res" "$stub/AndroidManifest.xml"
done
aapt2 compile --dir "$root/src/main/res" -o "$flat/app.zip"

# Ids of the first commit's R.java keep their values (style names there stand with dots for underscores).
awk -v p="$app_pkg" '/static final class/ {t=$5}
    /public static int/ {n=$4; v=$6; sub(/;/, "", v); if (t == "style") gsub(/_/, ".", n)
        printf "%s:%s/%s = 0x%x\n", p, t, n, v}' \
    "$root/src/main/java/com/beltalor/livetvzon/R.java" > "$out/stable-ids.txt"

aapt2 link -I "$fw" --manifest "$root/src/main/AndroidManifest.xml" -o "$out/app.ap_" --java "$rsrc" \
    --non-final-ids --auto-add-overlay --stable-ids "$out/stable-ids.txt" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" "${libs[@]}" -R "$flat/app.zip"
javac -nowarn -d "$classes" $(find "$rsrc" -name '*.java')

# Robolectric finds the linked resources through this file on the test class path.
mkdir -p "$out/test-classes/com/android/tools"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/app.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=$app_pkg
PROPS
