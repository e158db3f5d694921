#!/usr/bin/env bash
# Build step for the unpacked AARs (see pom.xml): puts each one's classes.jar on the class paths by
# extracting it into the classes folder, then links src/main/res with every AAR's res against the
# framework, writing R.java for the app and for each package the code imports an R from, and the
# resource apk that Robolectric reads.
# Usage: aars.sh <framework-res.apk> <aars dir> <R out dir> <apk out> <classes dir>
set -euo pipefail
framework=$1 aars=$2 rout=$3 apk=$4 classes=$5
packages=com.privelix:com.zalnotra:com.renvatec.sdk.circle:com.renvatec.sdk.common:com.renvatec.sdk.login:com.renvatec.sdk.pay:com.renvatec.sdk.video
resdirs=()
mkdir -p "$classes" "$rout"
# AARs published against the old support library are rewritten to AndroidX first (once).
for file in "$aars"/support/*.aar; do
  if [ -e "$file" ] && [ ! -e "$aars/$(basename "$file")" ]; then
    java -cp "$(dirname "$classes")/jetifier/*" tools/Jetify.java "$aars" "$aars"/support/*.aar
    break
  fi
done
for file in "$aars"/*.aar; do
  aar=${file%.aar}
  if [ ! -e "$aar/.extracted" ]; then
    mkdir -p "$aar" && (cd "$aar" && jar xf "$file")
    (cd "$classes" && jar xf "$aar/classes.jar") && rm -f "$classes/META-INF/MANIFEST.MF" && touch "$aar/.extracted"
  fi
  [ -d "$aar/res" ] && resdirs+=(-S "$aar/res")
  pkg=$(grep -o 'package="[^"]*"' "$aar/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$pkg" ] && packages+=":$pkg"
done
aapt package -f -m --auto-add-overlay --no-version-vectors -J "$rout" -F "$apk" \
  -M src/main/AndroidManifest.xml -S src/main/res "${resdirs[@]}" -I "$framework" \
  --extra-packages "$packages"
