#!/usr/bin/env bash
# Maven puts no AAR on a class path: this unzips the AARs that maven-dependency-plugin copied into
# <target>/aar (their classes into target/classes, Robolectric's own into target/test-classes) and
# makes R with Debian's aapt from src/main/res and the libraries' res.
set -euo pipefail
target=$1
root=$(cd "$(dirname "$0")/.." && pwd)
res=() packages=()
unpack() { # <aar> <classes dir>; the resources of main AARs only
  local dir="$target/aar/unpacked/$(basename "$1" .aar)"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
  done
  if [ "$2" != "$target/classes" ]; then return; fi
  if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
}
for aar in "$target"/aar/main/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aar/test/*.aar; do unpack "$aar" "$target/test-classes"; done
mkdir -p "$target/generated-sources/r"
aapt package -f --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
  -I /usr/share/android-framework-res/framework-res.apk -S "$root/src/main/res" "${res[@]}" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -m -J "$target/generated-sources/r" \
  -F "$target/resources.ap_"
