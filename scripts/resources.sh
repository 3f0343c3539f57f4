#!/usr/bin/env bash
# Compiles the app's resources with those of its AAR libraries through Debian's aapt, writes the R
# classes of every package that uses R, puts each AAR's classes on the class path, and tells
# Robolectric where the resource apk and the manifest are. Run by Maven (generate-sources).
set -euo pipefail
base="$1"; framework="$2"; packages="$3"
target="$base/target"; work="$target/aar-res"; gen="$target/generated-sources/r"
rm -rf "$work" "$gen"; mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes/com/android/tools"

res_args=()
res_dirs=()
extra="$packages"
unpack() { # $1 aar, $2 folder its classes go to
	local name; name=$(basename "$1" .aar)
	mkdir -p "$work/$name" && (cd "$work/$name" && unzip -qo "$1")
	[ -f "$work/$name/classes.jar" ] && (cd "$2" && unzip -qo "$work/$name/classes.jar" -x 'META-INF/*')
	for jar in "$work/$name"/libs/*.jar; do [ -f "$jar" ] && (cd "$2" && unzip -qo "$jar" -x 'META-INF/*'); done
	if [ -d "$work/$name/res" ] && [ -n "$(ls -A "$work/$name/res")" ]; then
		# Debian's aapt reads <item type="id"> only, takes no format on an android: attribute, and
		# wants an id that a layout names before the line that defines it written with @+id.
		find "$work/$name/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
			-e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
		find "$work/$name/res" -path '*/layout*' -name '*.xml' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
		res_args+=(-S "$work/$name/res")
		res_dirs+=("$work/$name/res")
		extra="$extra:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$work/$name/AndroidManifest.xml" | head -1)"
	fi
}
for aar in "$target"/aar/*.aar; do [ -f "$aar" ] && unpack "$aar" "$target/classes"; done


# The first commit's R$<type>.java files record the resource ids the code was built with: give aapt
# a public.xml of those that res defines, so that the generated R keeps the same numbers.
python3 "$base/scripts/public_ids.py" "$base/src/main/java" "$base/src/main/res" > "$work/public.xml"
mkdir -p "$work/public/values" && mv "$work/public.xml" "$work/public/values/public.xml"

aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" \
	-S "$base/src/main/res" -S "$work/public" "${res_args[@]}" -I "$framework" \
	--extra-packages "$extra" -F "$target/resources.ap_" -J "$gen"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOT
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$base/src/main/AndroidManifest.xml" | head -1)
EOT
