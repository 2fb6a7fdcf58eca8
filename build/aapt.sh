#!/bin/bash
# Android part of the Maven build (run by exec-maven-plugin in generate-sources):
#  1. unpack each AAR copied by maven-dependency-plugin into target/aar/<name>/
#  2. put AAR classes (classes.jar, libs/*.jar) into target/aar-classes (main AARs)
#     or target/aar-test-classes (test-only AARs such as androidx.test:monitor);
#     NOT into target/classes: kotlinc then fails to resolve nested classes of them
#  3. aapt v1: R.java for the app package and every AAR package that has
#     resources, plus the binary resource apk target/app.ap_ for Robolectric.
set -euo pipefail
BASEDIR=$1; TARGET=$2
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
GEN=$TARGET/generated-sources/r
unpack() { # $1 dir of .aar files, $2 unpack root, $3 classes dir
  mkdir -p "$2" "$3"
  for a in "$1"/*.aar; do
    [ -e "$a" ] || continue
    d="$2/$(basename "$a" .aar)"
    rm -rf "$d"; mkdir -p "$d"; unzip -q -o "$a" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -e "$j" ]; then unzip -q -o "$j" -d "$3"; fi
    done
  done
}
rm -rf "$TARGET/aar-classes" "$TARGET/aar-test-classes"
unpack "$TARGET/aar-files" "$TARGET/aar" "$TARGET/aar-classes"
unpack "$TARGET/aar-test-files" "$TARGET/aar-test" "$TARGET/aar-test-classes"
# aapt2-only syntax in AAR values (<id name="x"/>) -> aapt v1 form
find "$TARGET/aar" -path '*/res/values*/*.xml' -exec \
  sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +

rm -rf "$GEN"; mkdir -p "$GEN"
RES=(-S "$BASEDIR/src/main/res")
PKGS=()
for d in "$TARGET"/aar/*/; do
  [ -d "$d/res" ] && RES+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay \
  -M "$BASEDIR/src/main/AndroidManifest.xml" "${RES[@]}" \
  -I "$FRAMEWORK" -J "$GEN" --extra-packages "$EXTRA" -F "$TARGET/app.ap_"
echo "aapt: R.java for app + ${#PKGS[@]} library packages ($EXTRA) -> $GEN; resources -> $TARGET/app.ap_"
