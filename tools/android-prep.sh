#!/usr/bin/env bash
# Android "prep" step for a Maven build hosted on Robolectric (no Android SDK, no Gradle).
# Called by exec-maven-plugin in generate-sources: android-prep.sh BASEDIR BUILD_DIR APP_PACKAGE
#   0. copies src/main/java minus the README's left-out list to target/app-src, writes BuildConfig
#   1. unpacks the AARs that maven-dependency-plugin copied to target/aar-files/{main,test}
#   2. refills target/classes resp. target/test-classes with their classes.jar (+ libs/*.jar);
#      the two dirs are wiped first, so kapt never sees stale generated classes of a former build
#   3. runs Debian's aapt over app + library res: R.java for the app and every library package,
#      plus the binary resources APK that Robolectric's binary resources mode loads
#   4. writes com/android/tools/test_config.properties pointing Robolectric at that APK/manifest
set -euo pipefail
BASEDIR=${1:?basedir}; TARGET=${2:?build dir}; APP_PKG=${3:?app package}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MIN_SDK=${MIN_SDK:-24}; TARGET_SDK=${TARGET_SDK:-35}
command -v aapt >/dev/null || { echo "android-prep: 'aapt' missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-prep: $FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

AAR_DIR=$TARGET/aar; OUT=$TARGET/android; GEN=$TARGET/generated-sources/aapt
mkdir -p "$OUT"

# unzip is much faster than the JDK's jar tool (one JVM start per archive); either works
if command -v unzip >/dev/null; then x() { unzip -q -o "$1" -d "$2"; }; else x() { (cd "$2" && jar xf "$1"); }; fi

# --- 1. unpack (only when the set of AARs or this script changed) -----------------------------
stamp=$( (ls -1 "$TARGET"/aar-files/*/ 2>/dev/null; cat "$0") | md5sum | cut -d' ' -f1)
if [ "$(cat "$OUT/unpack.stamp" 2>/dev/null)" != "$stamp" ]; then
  rm -rf "$AAR_DIR" "$OUT/merged"
  for set in main test; do
    mkdir -p "$OUT/merged/$set"
    for aar in "$TARGET/aar-files/$set"/*.aar; do
      [ -e "$aar" ] || continue
      dir=$AAR_DIR/$set/$(basename "$aar" .aar)
      mkdir -p "$dir"; x "$aar" "$dir"
      for j in "$dir/classes.jar" "$dir"/libs/*.jar; do
        [ -f "$j" ] && x "$j" "$OUT/merged/$set"
      done
    done
    rm -f "$OUT/merged/$set/META-INF/MANIFEST.MF"
    # merging is only sound if no two AARs ship the same class (e.g. old support lib + androidx)
    if command -v unzip >/dev/null; then
      dups=$(for j in "$AAR_DIR/$set"/*/classes.jar; do [ -f "$j" ] && unzip -Z1 "$j"; done | grep '\.class$' | sort | uniq -d)
      [ -z "$dups" ] || echo "android-prep: WARNING: classes shipped by more than one $set AAR (last one wins):" $(echo "$dups" | head -5) >&2
    fi
  done

  # AARs are built for aapt2; rewrite the aapt2-only spelling <id name="x"/> for aapt (v1)
  find "$AAR_DIR" -path '*/res/values*/*.xml' -print0 | xargs -0 -r grep -lZ '<id ' | \
    xargs -0 -r sed -i 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g'
  # Debian's framework-res.apk is API 29: library variants for API >= 30 (values-v31, -v34, ...)
  # may name framework resources it lacks (@android:color/system_*). Drop them; base variants stay.
  # Layouts stay: Glance's R names its layout-v33 files (they use API 29 attributes only).
  find "$AAR_DIR" -depth -type d -path '*/res/*' -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' ! -name 'layout-*' -exec rm -rf {} +
  # ...and base variants may still name framework attrs newer than API 29 (core: android:lStar).
  # Drop just those <attr>/<item> lines (R.styleable.*_android_lStar will then not exist).
  aapt dump resources "$FRAMEWORK_RES" | grep -o 'android:attr/[A-Za-z0-9_]*' | sed 's#android:attr/##' | sort -u > "$OUT/framework-attrs.txt"
  grep -rhoE '(attr|item) name="android:[A-Za-z0-9_]+"' "$AAR_DIR" --include='*.xml' | sed 's/.*android://;s/"//' | sort -u \
    | comm -23 - "$OUT/framework-attrs.txt" > "$OUT/missing-framework-attrs.txt" || true
  while read -r a; do
    echo "android-prep: framework-res lacks android:attr/$a; dropping its uses in library res" >&2
    grep -rlZ "name=\"android:$a\"" "$AAR_DIR" --include='*.xml' | xargs -0 -r sed -i "/name=\"android:$a\"/d"
  done < "$OUT/missing-framework-attrs.txt"
  echo "$stamp" > "$OUT/unpack.stamp"
fi

# --- 1b. the app's sources minus the README's "Left out of the build" list -> target/app-src ---
python3 "$BASEDIR/tools/left-out.py" copy "$BASEDIR" "$TARGET/app-src"

# --- 2. fresh class dirs holding only library classes (the compilers add the app's) ----------
rm -rf "$TARGET/classes" "$TARGET/test-classes" "$TARGET/maven-status"  # maven-status: javac would delete classes it made in an earlier build
cp -a "$OUT/merged/main" "$TARGET/classes"
cp -a "$OUT/merged/test" "$TARGET/test-classes"

# --- 3. aapt: R.java for every package + resources APK ----------------------------------------
res_args=(); pkgs=()
for dir in "$AAR_DIR"/main/* "$AAR_DIR"/test/*; do
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  res_args+=(-S "$dir/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] || echo "android-prep: WARNING: $(basename "$dir") has res/ but no package: no R class for it" >&2
  [ -n "$pkg" ] && [ "$pkg" != "$APP_PKG" ] && pkgs+=("$pkg")
done
rm -rf "$GEN" "$OUT/assets"; mkdir -p "$GEN" "$OUT/assets"
for d in "$BASEDIR/src/main/assets" "$AAR_DIR"/main/*/assets; do [ -d "$d" ] && cp -r "$d/." "$OUT/assets/"; done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -S "$BASEDIR/src/main/res" "${res_args[@]}" \
  -I "$FRAMEWORK_RES" \
  --min-sdk-version "$MIN_SDK" --target-sdk-version "$TARGET_SDK" \
  --extra-packages "$extra" \
  -J "$GEN" -F "$OUT/resources.ap_"

# BuildConfig (package app.pritanix, as MainViewModel reads it)
mkdir -p "$GEN/app/pritanix"
cat > "$GEN/app/pritanix/BuildConfig.java" <<JAVA
package app.pritanix;

public final class BuildConfig {
    public static final String APPLICATION_ID = "$APP_PKG";
    public static final int VERSION_CODE = ${VERSION_CODE:-1};
    public static final String VERSION_NAME = "${VERSION_NAME:-1.0}";
    public static final String EDITION = "${EDITION:-play}";
}
JAVA

# --- 4. tell Robolectric (binary resources mode) where things are -----------------------------
cfg=$TARGET/test-classes/com/android/tools/test_config.properties
mkdir -p "$(dirname "$cfg")"
cat > "$cfg" <<PROPS
android_resource_apk=$OUT/resources.ap_
android_merged_manifest=$BASEDIR/src/main/AndroidManifest.xml
android_merged_assets=$OUT/assets
android_custom_package=$APP_PKG
PROPS
echo "android-prep: $(ls "$TARGET/aar-files/main" | wc -l) main + $(ls "$TARGET/aar-files/test" 2>/dev/null | wc -l) test AARs; R for $APP_PKG + ${#pkgs[@]} library packages"
