#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that Maven copied to target/aar-files, puts their
# classes on the class path (androidx.test ones on the test class path, through surefire), and has aapt make R for the app
# and for each AAR package, plus the binary resource apk that Robolectric reads.
set -e
T=target
FRAMEWORK=${1:-/usr/share/android-framework-res/framework-res.apk}
rm -rf $T/aar
mkdir -p $T/aar $T/classes $T/aar-test-classes $T/generated-sources/r
RES=()
PKGS=''
for a in $T/aar-files/*.aar; do
  n=$(basename "$a" .aar)
  d=$T/aar/$n
  mkdir -p "$d"
  unzip -qo "$a" -d "$d"
  case $n in androidx.test*) out=$T/aar-test-classes;; *) out=$T/classes;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$out"
  done
  case $n in androidx.test*) continue;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -I "$FRAMEWORK" -A src/main/assets -S src/main/res "${RES[@]}" --extra-packages "${PKGS#:}" -F $T/resources.ap_
