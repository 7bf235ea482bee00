#!/usr/bin/env bash
# Unpacks the AARs that Maven copied (classes into target/classes, test-only ones into
# target/test-classes) and runs aapt once over the app's and the libraries' resources.
set -euo pipefail
target=$1
app=$(cd "$(dirname "$0")/.." && pwd)
res=(-S "$app/src/main/res")
packages=android.support.v7.appcompat:android.support.design:android.support.v7.recyclerview:android.support.compat:android.support.mediacompat:android.support.transition
for kind in main test; do
  out=$target/classes; [ $kind = test ] && out=$target/test-classes
  mkdir -p "$out"
  for aar in "$target"/aar/$kind/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir"; unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    [ $kind = main ] && [ -d "$dir/res" ] && res+=(-S "$dir/res")
  done
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$app/src/main/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  --extra-packages $packages -F "$target/resources.ap_"
