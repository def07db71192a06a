#!/usr/bin/env bash
# Run by the build (generate-sources): unpacks the AARs (classes into target/classes, resources
# for aapt), makes R with Debian's aapt, and tells Robolectric where the resources are.
set -euo pipefail
framework_res="$1"
top=$(cd "$(dirname "$0")/.." && pwd)
target="$top/target"
out="${R_OUT:-$target}"
mkdir -p "$target/classes" "$out/generated-sources/r" "$out/test-classes/com/android/tools"
res_args=(-S "$top/src/main/res")
packages=()
for aar in "$target"/aars/*.aar; do
	dir="${aar%.aar}"
	if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
		rm -rf "$dir"
		mkdir -p "$dir"
		unzip -q -o "$aar" -d "$dir"
		# aapt 1 does not take <id name="x"/> in values
		find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
		touch "$dir"
	fi
	[ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$target/classes" > /dev/null
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
		res_args+=(-S "$dir/res")
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
	fi
done
extra=$(IFS=:; echo "com.mellanix.commonlibrary${packages[*]:+:${packages[*]}}")
aapt package -f -m --auto-add-overlay -J "$out/generated-sources/r" \
	-M "$top/src/main/AndroidManifest.xml" "${res_args[@]}" $([ -d "$top/src/main/assets" ] && echo -A "$top/src/main/assets") \
	--extra-packages "$extra" -I "$framework_res" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_custom_package=com.cn.tc.client.eetopin_merchant
PROPS
