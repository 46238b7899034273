#!/bin/sh
# Unpacks the AARs that Maven copied into target/aars, puts their classes on the
# class path (target/classes) and links the app's and their resources with aapt,
# which writes the R classes and target/resources.ap_ for Robolectric.
set -e
T=target
mkdir -p $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES="-S src/main/res"
PKGS=""
for aar in $T/aars/*.aar; do
  d=$T/aars/$(basename "$aar" .aar)
  [ -d "$d" ] || { mkdir -p "$d" && unzip -qo "$aar" -d "$d"; }
  m=$T/classes/.unpacked-$(basename "$d")
  if [ -f "$d/classes.jar" ] && [ ! -f "$m" ]; then
    unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*' && touch "$m"
  fi
  [ -d "$d/res" ] && RES="$RES -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -d "$d/res" ] && [ -n "$p" ] && PKGS="$PKGS:$p"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $RES \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "${PKGS#:}"
B=$(pwd)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' \
  "$B/$T/resources.ap_" "$B/src/main/AndroidManifest.xml" \
  > $T/test-classes/com/android/tools/test_config.properties
