#!/usr/bin/env bash
# Resource step of the Maven build (generate-sources): unpacks the AARs that maven-dependency-plugin
# copied into target/aar, puts their classes into target/classes, compiles the app's and the AARs'
# resources with aapt into target/resources.ap_ and the R classes into target/generated-sources/r,
# and tells Robolectric where the resources are.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

res_args=()
packages=()
for aar in "$T"/aar/*.aar; do
	[ -e "$aar" ] || continue
	dir="$T/aar-x/$(basename "$aar" .aar)"
	unzip -q -o "$aar" -d "$dir"
	[ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes"
	if [ -d "$dir/res" ]; then
		# This aapt knows neither <id name=".."/> nor the attribute android:lStar.
		find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i \
			-e 's/<id name="\([^"]*\)"[^/>]*\/>/<item type="id" name="\1"\/>/g' \
			-e '/lStar/d' {} +
		res_args+=(-S "$dir/res")
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
	fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
	-M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
	$([ -d src/main/assets ] && echo -A src/main/assets) \
	${extra:+--extra-packages "$extra"} \
	-I "$FRAMEWORK" -J "$T/generated-sources/r" -F "$T/resources.ap_"

printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$(pwd)/$T/resources.ap_" \
	"$(pwd)/src/main/AndroidManifest.xml" > "$T/test-classes/com/android/tools/test_config.properties"
