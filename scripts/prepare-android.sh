#!/usr/bin/env bash
# Turns the AARs that Maven copied into target/aars/{main,test} into something javac and
# Robolectric can use, and links the Android resources with Debian's aapt.
#   - classes.jar (and libs/*.jar) of each main AAR  -> unpacked into target/classes
#   - classes.jar of each test-only AAR (androidx.test:monitor) -> target/test-classes
#   - src/main/res + every AAR's res/  -> aapt -> target/android/resources.ap_
#     and R.java for the app package and for every AAR package -> target/generated-sources/r
#   - target/test-classes/com/android/tools/test_config.properties for Robolectric
#   - the observablescrollview AAR, built on the old support library, is jetified to androidx first
#   - viewpagerindicator comes as an apklib of sources: its page indicator goes to
#     target/generated-sources/apklib with the support imports rewritten to androidx, its res to aapt
# Needs: apt-get install -y aapt android-framework-res   (plus unzip, perl)
# Usage: prepare-android.sh BASEDIR TARGETDIR APP_PACKAGE
set -euo pipefail
base=$1; target=$2; pkg=$3
fw=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
if ! command -v aapt >/dev/null || [ ! -f "$fw" ]; then
  echo "prepare-android.sh: needs Debian's aapt and $fw: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi
work=$target/android
gen=$target/generated-sources/r
rm -rf "$work" "$gen"
mkdir -p "$work/aar" "$gen" "$target/classes" "$target/test-classes"

pkgs=()
resdirs=()

# observablescrollview: rewrite android.support.* to androidx.* (jetifier runs from its own tiny pom)
for aar in "$target"/aars/main/android-observablescrollview-*.aar; do
  [ -e "$aar" ] || continue
  mvn -q -B -f "$base/scripts/jetifier/pom.xml" dependency:build-classpath -Dmdep.outputFile="$work/jetifier.cp"
  java -cp "$(cat "$work/jetifier.cp")" "$base/scripts/jetifier/Jetify.java" "$aar" "$work/jetified.aar"
  mv "$work/jetified.aar" "$aar"
done

# viewpagerindicator apklib: CirclePageIndicator and its interface, on androidx
vpi=$target/generated-sources/apklib
rm -rf "$vpi"
for apklib in "$target"/aars/apklib/*.apklib; do
  [ -e "$apklib" ] || continue
  d=$work/apklib/$(basename "$apklib" .apklib)
  mkdir -p "$d" "$vpi/com/viewpagerindicator"; unzip -qq -o "$apklib" -d "$d"
  for f in CirclePageIndicator PageIndicator; do
    sed -e 's/android\.support\.v4\.view\.ViewPager/androidx.viewpager.widget.ViewPager/' \
        -e 's/android\.support\.v4\.view\./androidx.core.view./' \
        "$d/src/com/viewpagerindicator/$f.java" > "$vpi/com/viewpagerindicator/$f.java"
  done
  pkgs+=(com.viewpagerindicator)
  resdirs+=(-S "$d/res")
done
extract() { # $1: folder of .aar files, $2: where their classes go, $3: main|test
  local aar n d j p
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    n=$(basename "$aar" .aar); d=$work/aar/$n
    mkdir -p "$d"; unzip -q -o "$aar" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && unzip -qq -o "$j" -d "$2"
    done
    [ "$3" = main ] || continue
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && pkgs+=("$p")
    if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then resdirs+=(-S "$d/res"); fi
  done
}
extract "$target/aars/main" "$target/classes" main
extract "$target/aars/test" "$target/test-classes" test

# Make AAR resources digestible for aapt (v1, API 29 framework):
#  - <id name="x"/> (newer AAPT2 syntax) -> <item type="id" name="x"/>
#  - drop android:lStar (API 31 attribute, absent from the API 29 framework) from styleables
find "$work/aar" -path '*/res/values*/*.xml' -print0 | xargs -0 -r perl -0pi -e '
  s#<id\s+name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g;
  s#<id\s+name="([^"]*)"\s*>\s*</id>#<item type="id" name="$1"/>#g;
  s#[ \t]*<attr name="android:lStar"\s*/>\n?##g;'

extra=$(printf '%s\n' "${pkgs[@]}" | grep -vx "$pkg" | sort -u | paste -sd: -)
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
set -x
aapt package -f -m --auto-add-overlay \
  --extra-packages "$extra" \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${resdirs[@]}" "${assets[@]}" \
  -I "$fw" \
  -J "$gen" -F "$work/resources.ap_"
{ set +x; } 2>/dev/null

# androidx.core reads R.styleable.ColorStateListItem_android_lStar on API 31+; point it at the
# app-namespace lStar entry (same meaning) since android:lStar was dropped above.
find "$gen" -name R.java -print0 | xargs -0 -r perl -0pi -e '
  s#(\n(\s*)public static final int ColorStateListItem_lStar\s*=\s*(\d+);)#$1\n$2public static final int ColorStateListItem_android_lStar = $3;#
    unless /ColorStateListItem_android_lStar\s*=/;'

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$work/resources.ap_
android_custom_package=$pkg
PROPS
echo "prepare-android.sh: $(ls "$target/aars/main" | wc -l) main AARs, R for $pkg and $(echo "$extra" | tr ':' '\n' | wc -l) library packages"
