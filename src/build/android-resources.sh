#!/bin/bash
# Runs before compile (exec-maven-plugin, phase generate-sources).
# Input : target/aar/*.aar = every AAR dependency, copied there by maven-dependency-plugin.
# Output: 1. AAR classes.jar (+ libs/*.jar) extracted into target/classes (so they are on every class path)
#         2. target/generated-sources/r/**/R.java for the app package, its extra packages and every library package with resources
#         3. target/resources.ap_  (binary resources + manifest, compiled by Debian's aapt against API 29 framework-res)
#         4. target/test-classes/com/android/tools/test_config.properties (tells Robolectric where 1-3 are)
set -euo pipefail
base=$1; out=$2; pkg=$3; more=${4:-}   # more: ':'-separated R packages of the app's own code (here: app)
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
aar=$out/aar; gen=$out/generated-sources/r; apk=$out/resources.ap_
mkdir -p "$out/classes" "$gen" "$out/test-classes/com/android/tools"

res=(-S "$base/src/main/res"); pkgs=()
for f in "$aar"/*.aar; do
  d=${f%.aar}/
  if [ ! "$d" -nt "$f" ]; then
    rm -rf "$d"; unzip -qo "$f" -d "$d"
    # AAR values are written for aapt2; make them readable by aapt 1
    if [ -d "$d"res ]; then
      find "$d"res -path '*/values*/*.xml' -exec sed -i -E \
        -e 's/<id name=/<item type="id" name=/g' \
        -e 's/<attr format="[^"]*" name="android:([^"]*)"/<attr name="android:\1"/g' \
        -e 's/<attr name="android:([^"]*)" format="[^"]*"/<attr name="android:\1"/g' {} +
      # aapt 1 wants an id declared before a layout refers to it with @id/ (no +)
      mkdir -p "$d"res/values; touch "$d"R.txt
      # (ids the AAR's values already declare are left out: aapt 1 refuses a second definition)
      declared=$(grep -rhoE '<item (name="[^"]*" type="id"|type="id" name="[^"]*")' "$d"res/values*/ | grep -oE 'name="[^"]*"' | sort -u || true)
      { echo '<resources>'; awk -v declared="$declared" 'BEGIN { n = split(declared, a, "\n"); for (i = 1; i <= n; i++) seen[a[i]] = 1 }
          $2 == "id" && !(("name=\"" $3 "\"") in seen) { print "<item type=\"id\" name=\"" $3 "\"/>" }' "$d"R.txt; echo '</resources>'; } \
        > "$d"res/values/aapt1-ids.xml
    fi
  fi
  for j in "$d"classes.jar "$d"libs/*.jar; do
    if [ -f "$j" ]; then unzip -qo "$j" -d "$out/classes"; fi
  done
  if [ -d "$d"res ]; then res+=(-S "${d}res"); fi
  # an R class is needed for each library that has resources (non-empty R.txt)
  if [ -s "$d"R.txt ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
if [ -n "$more" ]; then extra="$more${extra:+:$extra}"; fi

assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -I "$framework" "${res[@]}" "${assets[@]}" \
  -J "$gen" -F "$apk" --custom-package "$pkg" --extra-packages "$extra"

cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$apk
android_custom_package=$pkg
PROPS
