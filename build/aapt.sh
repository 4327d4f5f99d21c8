#!/usr/bin/env bash
# 解开各 AAR（classes.jar、libs/*.jar、res、清单），用 aapt 生成 R 和资源包，并写出 Robolectric 的 test_config.properties
set -euo pipefail
base=$1; target=$2
fw=/usr/share/android-framework-res/framework-res.apk
unpack=$target/aar-unpacked
rm -rf "$unpack"; mkdir -p "$unpack" "$target/classes" "$target/test-libs" "$target/test-classes/com/android/tools" "$target/generated-sources/r" "$target/tmp"
resargs=(); pkgs=()
unpack_aars() { # dir classesDir
  local dir=$1 out=$2 aar name
  [ -d "$dir" ] || return 0
  while IFS= read -r aar; do
    name=$(basename "$aar" .aar)
    mkdir -p "$unpack/$name"
    (cd "$unpack/$name" && unzip -qo "$aar")
    for jar in "$unpack/$name/classes.jar" "$unpack/$name"/libs/*.jar; do
      if [ -f "$jar" ]; then (cd "$out" && unzip -qo "$jar" -x 'META-INF/*') || [ $? -eq 11 ]; fi
    done
    if [ "$out" = "$target/classes" ]; then
      [ -d "$unpack/$name/res" ] && [ -n "$(ls -A "$unpack/$name/res")" ] && resargs+=(-S "$unpack/$name/res")
      if [ -f "$unpack/$name/AndroidManifest.xml" ]; then
        p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$unpack/$name/AndroidManifest.xml" | head -1)
        [ -n "$p" ] && pkgs+=("$p")
      fi
    fi
  done < <(find "$dir" -name '*.aar' | sort)
}
unpack_aars "$target/aars" "$target/classes"
unpack_aars "$target/test-aars" "$target/test-libs"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$fw" \
  -S "$base/src/main/res" "${resargs[@]}" $([ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets") \
  -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOT
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=cn.alvarel.alvarel2s
EOT
