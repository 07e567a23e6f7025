#!/usr/bin/env bash
# Unpacks each library .aar (classes into target/classes, res for aapt), then runs aapt once
# to make R for the app and for every library and extra package the code reads R from.
set -euo pipefail
cd "$(dirname "$0")/.."
AAR_DIR=target/aar
OUT=target/aar-unpacked
mkdir -p "$OUT" target/classes target/generated-sources/r
RES_ARGS=()
PACKAGES=()
for aar in "$AAR_DIR"/*.aar; do
  [ -e "$aar" ] || continue
  name=$(basename "$aar" .aar)
  dir="$OUT/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
  fi
  if [ -f "$dir/classes.jar" ]; then
    unzip -qq -o "$dir/classes.jar" -d target/classes -x "META-INF/*" 2>/dev/null || true
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES_ARGS+=(-S "$dir/res")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && PACKAGES+=("$pkg")
done
# Test-scope libraries that Robolectric needs come as .aar too: their classes go to target/aar-test-classes, on surefire's classpath.
mkdir -p target/aar-test-classes
for aar in target/aar-test/*.aar; do
  [ -e "$aar" ] || continue
  unzip -p "$aar" classes.jar > target/aar-test/classes.jar
  unzip -qq -o target/aar-test/classes.jar -d target/aar-test-classes -x "META-INF/*" 2>/dev/null || true
  rm target/aar-test/classes.jar
done
PACKAGES+=(com.dalriro com.simple.imagebrowser)
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml \
  -S src/main/res "${RES_ARGS[@]}" \
  $( [ -d src/main/assets ] && echo "-A src/main/assets" ) \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J target/generated-sources/r \
  --extra-packages "$EXTRA" \
  -F target/resources.ap_
