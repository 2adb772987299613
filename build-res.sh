#!/usr/bin/env bash
# Called by pom.xml in generate-sources: unpacks the AndroidX and Material AARs that Maven resolved
# (target/aars.txt, in the pom's order), puts their classes where kotlinc, javac and Surefire read
# them, compiles the app's and the libraries' resources with Debian's aapt into
# target/resources.ap_ and compiles the libraries' R classes. src/main/java/.../R.java stays the
# app's R; res/values/public.xml keeps its ids.
set -euo pipefail
cd "$(dirname "$0")"
framework=${1:-/usr/share/android-framework-res/framework-res.apk}
T=$PWD/target
# Up to date when nothing it reads changed since the last run.
if [ -f "$T/resources.ap_" ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml "$T/aars.txt" "$0" -newer "$T/resources.ap_" | head -1)" ]; then exit 0; fi
rm -rf "$T/aar" "$T/gen"
mkdir -p "$T/aar" "$T/gen" "$T/classes" "$T/test-classes"

unpack() { # $1 = aar, $2 = where its classes go
  local d="$T/aar/$(basename "$1" .aar)"
  mkdir -p "$d" && (cd "$d" && jar xf "$1")
  if [ -f "$d/classes.jar" ]; then (cd "$2" && jar xf "$d/classes.jar"); fi
  if [ -d "$d/res" ]; then
    # aapt1 can't read three forms that newer AARs use: rewrite them.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' \
      -e 's|\(<attr name="android:[^"]*"\) format="[^"]*"|\1|g' \
      -e 's|<attr format="[^"]*" \(name="android:[^"]*"\)|<attr \1|g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's|"@id/|"@+id/|g' {} +
  fi
}

res=() packages=()
IFS=: read -r -a aars < "$T/aars.txt" || true
for aar in "${aars[@]}"; do
  unpack "$aar" "$T/classes"
  d="$T/aar/$(basename "$aar" .aar)"
  [ -d "$d/res" ] && res+=(-S "$d/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
if [ -s "$T/test-aars.txt" ]; then
  IFS=: read -r -a test_aars < "$T/test-aars.txt" || true
  for aar in "${test_aars[@]}"; do unpack "$aar" "$T/test-classes"; done
fi

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  -S src/main/res "${res[@]}" -F "$T/resources.ap_" -m -J "$T/gen" \
  --extra-packages "$extra" --output-text-symbols "$T/gen"
rm -f "$T/gen/com/selnedor/hub/R.java"
javac -nowarn -d "$T/classes" $(find "$T/gen" -name R.java)
