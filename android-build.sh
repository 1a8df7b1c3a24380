#!/usr/bin/env bash
# Run by Maven in generate-sources: puts the AARs' classes on the class paths, builds the resource
# package with Debian's aapt, compiles the libraries' R classes and writes Robolectric's config.
set -euo pipefail
t=$PWD/target
rm -rf "$t/aar-x" "$t/r"
mkdir -p "$t/aar-x" "$t/r" "$t/classes" "$t/test-classes/com/android/tools" "$t/assets"

for scope in compile test; do
  out=$t/classes; [ "$scope" = test ] && out=$t/test-classes
  for a in "$t/aar/$scope"/*.aar; do
    d=$t/aar-x/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      [ -e "$j" ] && unzip -qo "$j" -d "$out"
    done
    # framework-res (API 29) knows neither <id/> in values files nor android:lStar.
    if [ -d "$d/res" ]; then
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i \
        -e 's/<id name=/<item type="id" name=/g' -e '/name="android:lStar"/d' {} +
    fi
  done
done

res=()
for d in "$t"/aar-x/*/res; do res+=(-S "$d"); done
aapt package -f --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -F "$t/resources.ap_" -J "$t/r" --output-text-symbols "$t/r"

# One R class per library package, from aapt's symbol table.
for pkg in $(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$t"/aar-x/*/AndroidManifest.xml | sort -u); do
  dir=$t/r/src/${pkg//.//}
  mkdir -p "$dir"
  sort -s -k2,2 "$t/r/R.txt" | awk -v pkg="$pkg" '
    BEGIN { print "package " pkg ";\npublic final class R {" }
    $2 != type { if (type) print "}"; type = $2; print "public static final class " type " {" }
    { v = $4; for (i = 5; i <= NF; i++) v = v " " $i; print "public static " $1 " " $3 " = " v ";" }
    END { print "}\n}" }' > "$dir/R.java"
done
javac -nowarn -d "$t/classes" $(find "$t/r/src" -name R.java)

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$t/assets
android_resource_apk=$t/resources.ap_
android_custom_package=com.example.tarjetero
EOF
