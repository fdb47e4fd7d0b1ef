#!/usr/bin/env bash
# Android build steps that Maven has no plugin for. Run by exec-maven-plugin at generate-sources.
#  1. stages src/main/java less the files listed in build/pending-sources.txt into
#     target/staged-sources, the source directory that kotlinc and javac read;
#  2. unpacks each AAR that maven-dependency-plugin copied to target/aar-files/{main,all}
#     and extracts its classes into target/classes (test-only AARs into target/test-classes);
#  3. runs Debian's aapt (v1): R.java for the app package, com.seldatra.mmn and every AAR
#     package, plus the binary resource apk that Robolectric loads (test_config.properties).
# usage: android-prepare.sh <project basedir> <project build dir>
set -euo pipefail
base=$1
out=$2
fw=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$fw" ]; then
  echo "android-prepare.sh: needs Debian's aapt and android-framework-res (apt-get install -y aapt android-framework-res)" >&2
  exit 1
fi
shopt -s nullglob

rm -rf "$out/staged-sources"
mkdir -p "$out"
cp -a "$base/src/main/java" "$out/staged-sources"
if [ -f "$base/build/pending-sources.txt" ]; then
  while IFS= read -r p; do
    [ -n "$p" ] && rm -f "$out/staged-sources/${p#src/main/java/}"
  done < "$base/build/pending-sources.txt"
fi

# unpack <aar file> <aars dir> <classes dir>
unpack() {
  local f=$1 d j rc msg
  d="$2/$(basename "$f" .aar)"
  mkdir -p "$d" "$3"
  unzip -q -o "$f" -d "$d"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    rc=0; msg=$(unzip -qq -o "$j" -d "$3" -x 'META-INF/*' 2>&1) || rc=$?
    # 11: nothing left to extract (support-v4's classes.jar holds only META-INF)
    [ "$rc" -eq 0 ] || [ "$rc" -eq 11 ] || { echo "unzip $j failed ($rc): $msg" >&2; exit "$rc"; }
    # Kotlin libraries: keep the module file, or kotlinc can't see their top-level functions
    unzip -qq -o "$j" 'META-INF/*.kotlin_module' -d "$3" >/dev/null 2>&1 || true
  done
}
# no classes left from an earlier build: a file that is pending now must not be seen compiled
rm -rf "$out/aars" "$out/aars-test" "$out/classes" "$out/test-classes"
mkdir -p "$out/aars" "$out/aars-test"
for f in "$out"/aar-files/main/*.aar; do
  unpack "$f" "$out/aars" "$out/classes"
done
for f in "$out"/aar-files/all/*.aar; do   # test-scope-only AARs (androidx.test:monitor, ...)
  [ -f "$out/aar-files/main/$(basename "$f")" ] || unpack "$f" "$out/aars-test" "$out/test-classes"
done

res_args=(-S "$base/src/main/res")          # app first: leftmost -S wins
pkgs=(com.seldatra.mmn)
for d in "$out"/aars/*/; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    [ -n "$p" ] && pkgs+=("$p")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
rm -rf "$out/generated-sources/r"
mkdir -p "$out/generated-sources/r"
assets_args=()                                # src/main/assets go into the resource apk
[ -d "$base/src/main/assets" ] && assets_args=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  "${res_args[@]}" "${assets_args[@]}" \
  -I "$fw" \
  -J "$out/generated-sources/r" \
  --extra-packages "$extra" \
  -F "$out/resources.ap_"
