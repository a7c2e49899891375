#!/usr/bin/env bash
# Generates R.java with Debian's aapt over the app's and the unpacked aars' resources, puts the aars'
# classes on the classpath (target/classes) and writes Robolectric's test_config.properties.
set -euo pipefail
top=$(cd "$(dirname "$0")/.." && pwd)
t=$top/target
aars=$t/aars
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources"
res=() pkgs=com.fenronor.sdk
for a in "$aars"/*.aar; do
  d=${a%.aar}
  [[ -d $d ]] || unzip -qo "$a" -d "$d"
  if [[ -f $d/classes.jar && ! -f $d/.classes-done ]]; then
    unzip -qo "$d/classes.jar" -d "$t/classes" && unzip -qo "$d/classes.jar" -d "$t/aar-classes" && touch "$d/.classes-done"
  fi
  [[ -d $d/res ]] || continue
  # lifecycle and savedstate declare ids as <id name=.../>, which aapt rejects
  find "$d/res" -name '*.xml' -path '*values*' -exec sed -i 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' {} +
  res+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [[ -n $pkg ]] && pkgs=$pkgs:$pkg
done
gen=$(mktemp -d "$t/generated-sources/r.XXXX")
mkdir -p "$top/src/main/assets"
aapt package -f -m -J "$gen" -M "$top/src/main/AndroidManifest.xml" -S "$top/src/main/res" "${res[@]}" \
  --auto-add-overlay --extra-packages "$pkgs" -I "$framework" -F "$t/resources.ap_" -A "$top/src/main/assets"
rm -rf "$t/generated-sources/r" && mv "$gen" "$t/generated-sources/r"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$t/resources.ap_
android_merged_assets=$top/src/main/assets
android_custom_package=com.yellowchillymobileapps.videoeditorphototovideomaker
PROPS
