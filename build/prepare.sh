#!/usr/bin/env bash
# Build step run by Maven in generate-sources (pom.xml): lays out the sources to compile, puts the AARs'
# classes on the class path, links the resources with Debian's aapt and writes Robolectric's test config.
set -euo pipefail
T=$(realpath "$1")
ROOT=$(cd "$(dirname "$0")/.." && pwd)
cd "$ROOT"

# 1. Sources: src/main/java less the files named in build/excluded.txt (one list, one place).
rm -rf "$T/src-main"
mkdir -p "$T"
cp -rs "$ROOT/src/main/java" "$T/src-main"
if [ -f build/excluded.txt ]; then
  sed -e 's/#.*//' -e 's/[[:space:]]*$//' build/excluded.txt | while read -r f; do [ -z "$f" ] || rm -f "$T/src-main/$f"; done
fi

# 2. AARs: classes into target/classes (test-only ones into target/test-classes), res kept for linking.
mkdir -p "$T/aars" "$T/classes" "$T/test-classes"
unpack() { # aar, classes dir
  local aar=$1 out=$2 dir
  dir="$T/aars/$(basename "$aar" .aar)"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    if [ -d "$dir/res" ]; then
      find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' {} +
      find "$dir/res" -path '*layout*' -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    fi
  fi
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$out" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' 2>/dev/null || true
  for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -q -o "$j" -d "$out" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' 2>/dev/null || true; done
  return 0
}
main_aars=$(tr ':' '\n' < "$T/aars-main.txt" | grep -v '^$' || true)
for a in $main_aars; do unpack "$a" "$T/classes"; done
for a in $(tr ':' '\n' < "$T/aars-test.txt" | grep -v '^$' || true); do
  grep -qxF "$a" <<< "$main_aars" || unpack "$a" "$T/test-classes"
done

# 3. Resources: the app's res first (first -S wins), then each AAR's; one R per package, one set of ids.
res_args=(-S src/main/res)
pkgs=com.lib.account:com.lib.alipay:com.lib.base:com.lib.webbridge:com.galdetix.env:com.galdetix.epermission
for a in $main_aars; do
  dir="$T/aars/$(basename "$a" .aar)"
  # the old support library's attributes clash with androidx.core's; only its classes are needed (ARouter)
  case "$dir" in */support-compat-*) ;; *) [ -d "$dir/res" ] && res_args+=(-S "$dir/res") ;; esac
  p=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  [ -n "$p" ] && pkgs="$pkgs:$p"
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
rm -rf "$T/generated-sources/r" && mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml "${res_args[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --custom-package com.zendalor --extra-packages "$pkgs" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

# 4. Robolectric finds the manifest, the linked resources and the R package here.
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_merged_assets=$ROOT/src/main/assets
android_custom_package=com.zendalor
PROPS
