#!/usr/bin/env bash
# Runs in Maven's generate-sources phase, after the AAR dependencies are copied to target/aar (compile) and
# target/aar-test (test). Puts each AAR's classes on the class path, then compiles the app's resources and those of
# every library in one aapt run, so that all R classes agree, and writes the resource package and the
# test_config.properties that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
top=$PWD
t=$top/target
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r" "$t/assets"
res=()
packages=()
for dir in aar aar-test; do
	classes=$t/classes
	[ "$dir" = aar-test ] && classes=$t/test-classes
	for aar in "$t/$dir"/*.aar; do
		[ -f "$aar" ] || continue
		x=$t/aar-x/$(basename "$aar" .aar)
		[ -d "$x" ] && continue
		mkdir -p "$x"
		unzip -qo "$aar" -d "$x"
		for jar in "$x"/classes.jar "$x"/libs/*.jar; do
			[ -f "$jar" ] && unzip -qo "$jar" -d "$classes" -x 'META-INF/*'
		done
		if [ "$dir" = aar ] && [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
			res+=(-S "$x/res")
			packages+=("$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
		fi
	done
done
[ -d src/main/assets ] && cp -r src/main/assets/. "$t/assets/"
aapt package -f -m --auto-add-overlay --no-version-vectors \
	-M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" -A "$t/assets" \
	-I "$framework" -J "$t/generated-sources/r" \
	--extra-packages "$(IFS=:; echo "${packages[*]}")" \
	-F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$t/assets
android_resource_apk=$t/resources.ap_
android_custom_package=cn.weldaren.app
PROPERTIES
