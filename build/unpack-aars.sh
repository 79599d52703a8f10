#!/usr/bin/env bash
# Run by Maven from target/: unpacks the aars that maven-dependency-plugin copied to aars/<scope>/<artifact>/,
# puts their classes on the compile and test classpaths, and makes R and resources.ap_ with Debian's aapt.
set -e
mkdir -p classes test-classes generated-sources/r
for a in aars/*/*/*.aar; do
  d=${a%.aar}; rm -rf "$d"; mkdir -p "$d"; unzip -qo "$a" -d "$d"
done
for j in aars/compile/*/*/classes.jar; do unzip -qo "$j" -d classes -x 'META-INF/*'; done
for j in aars/test/*/*/classes.jar; do unzip -qo "$j" -d test-classes -x 'META-INF/*'; done
res=(); packages=
for m in aars/compile/*/*/AndroidManifest.xml; do
  d=$(dirname "$m")
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m")"
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  --extra-packages "${packages#:}" -I /usr/share/android-framework-res/framework-res.apk \
  -F resources.ap_ -J generated-sources/r
