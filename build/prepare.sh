#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (classes into target/classes, the test-only
# androidx.test parts into target/test-classes) and has Debian's aapt make R and the resource
# package from src/main/res and the libraries' resources.
set -euo pipefail
target=target
gen=$target/generated-sources/r
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$gen"
res=(-S src/main/res)
packages=()
# support-v4 22.2.0 first, so that the newer support parts overwrite the classes they share.
for aar in $(ls "$target"/aars/support-v4-*.aar) $(ls "$target"/aars/*.aar | grep -v /support-v4-); do
  name=$(basename "$aar" .aar)
  dir=$target/aar/$name
  unzip -q -o "$aar" -d "$dir"
  into=$target/classes
  case "$name" in monitor-*|espresso-*) into=$target/test-classes ;; esac
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$into" -x 'META-INF/*'
  done
  case "$name" in monitor-*|espresso-*) continue ;; esac
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m --auto-add-overlay -J "$gen" -M src/main/AndroidManifest.xml "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$target/resources.ap_"
# The first commit holds its own Manifest.java.
rm -f "$gen/com/seltevan/lenovoapp/Manifest.java"
