#!/usr/bin/env bash
# Links src/main/res with the resources of every AAR dependency through Debian's aapt, giving the R
# classes (target/generated-sources/aapt) and the resource package Robolectric loads (target/resources.ap_).
# AAR classes go into target/classes so that javac and surefire see them. Called by the pom.
# Usage: tools/aapt-res.sh APP_PACKAGE EXTRA_PACKAGES(colon-separated)
set -euo pipefail
app_pkg=$1; extra_app=${2:-}
top=$(cd "$(dirname "$0")/.." && pwd); cd "$top"
fw=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$fw" ] || { echo "aapt-res: run 'apt-get update && apt-get install -y aapt android-framework-res'" >&2; exit 1; }
t=target; mkdir -p $t/aar $t/classes $t/generated-sources/aapt $t/generated-test-resources/aapt/com/android/tools
res_args=(); pkgs=()
IFS=: read -r -a aars < $t/aar-classpath.txt || true
for aar in "${aars[@]}"; do
  [ -f "$aar" ] || continue
  name=$(basename "$aar" .aar); dir=$t/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && { unzip -qo "$jar" -d $t/classes -x 'META-INF/*' || [ $? -eq 1 ] || [ $? -eq 11 ]; }
    done
    # aapt 1 rejects <id name=.../> tags and a format= on android: attrs
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[^/]*/>#<item type="id" name="\1"/>#g; s#(<attr[^>]*name="android:[^"]*")[^>]*format="[^"]*"#\1#g; s#(<attr[^>]*)format="[^"]*"([^>]*name="android:[^"]*")#\1\2#g' {} + 2>/dev/null || true
  fi
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res_args+=(-S "$dir/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && [ -d "$dir/res" ] && pkgs+=("$p")
done
extra=$(printf '%s:' "${pkgs[@]}" "$extra_app" | sed 's/:*$//')
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$fw" "${assets[@]}" -J $t/generated-sources/aapt -F $t/resources.ap_ \
  --custom-package "$app_pkg" --extra-packages "$extra"
cat > $t/generated-test-resources/aapt/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/$t/resources.ap_
android_custom_package=$app_pkg
PROPS
