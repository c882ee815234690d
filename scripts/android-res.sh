#!/usr/bin/env bash
# Does the Android part of the build that Gradle would: unpacks the library AARs (their classes
# into target/classes, their resources under target/aar), compiles the app's and the libraries'
# resources with Debian's aapt into target/resources.apk and the libraries' R classes, checks the
# app's ids against the hand-written R.java, and writes Robolectric's test_config.properties.
set -euo pipefail
T=target
mkdir -p $T/classes $T/aar $T/generated-sources/r $T/test-classes/com/android/tools
res=(); pkgs=()
for aar in $T/aars/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  if [ ! -d "$d" ]; then
    unzip -qo "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $T/classes; fi
    for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi; done
    # aapt v1 reads neither aapt2's <id name="x"/> nor android:lStar (absent from API 29)
    if [ -d "$d/res" ]; then
      find "$d/res" -name '*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item name="\1" type="id"/>#g' -e '/android:lStar/d' {} +
    fi
  fi
  if [ -s "$d/R.txt" ] && [ -d "$d/res" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --auto-add-overlay --non-constant-id --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets -F $T/resources.apk

# The app's own R is hand-written: its ids must be the ones aapt gave; then aapt's copy goes.
gen=$T/generated-sources/r/com/fensavan/pl680/R.java
sed -n 's/.*public static int \([A-Za-z_]*\) = \([0-9]*\);.*/\1 \2/p' src/main/java/com/fensavan/pl680/R.java |
while read -r name id; do
  got=$(sed -n "s/.*public static int $name=\(0x[0-9a-f]*\);.*/\1/p" "$gen" | head -n 1)
  if [ -z "$got" ] || [ "$((got))" != "$id" ]; then
    echo "R.java: $name is $id, aapt gave ${got:-nothing}" >&2; exit 1
  fi
done
rm "$gen"

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$PWD/$T/resources.apk
android_custom_package=com.fensavan.pl680
PROPS
