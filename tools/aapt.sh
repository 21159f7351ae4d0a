#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, then runs Debian's aapt over the app's resources and every AAR's res/:
# R.java for the app's packages and each library package, target/R.txt and target/resources.ap_ (read by Robolectric).
# usage: tools/aapt.sh <basedir> <target> <extra app packages, colon separated>
set -euo pipefail
base=$1; target=$2; extra=$3
fw=/usr/share/android-framework-res/framework-res.apk
unpack() { # $1 = folder of .aar files, $2 = where each is unpacked
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    out="$2/$(basename "$aar" .aar)"
    [ -d "$out" ] && continue
    mkdir -p "$out"
    if command -v unzip >/dev/null; then unzip -qo "$aar" -d "$out"; else (cd "$out" && jar xf "$aar"); fi
  done
}
unpack "$target/aar-files/main" "$target/aar"
unpack "$target/aar-files/test" "$target/aar-test"
res=(-S "$base/src/main/res"); pkgs=$extra
[ -d "$base/src/main/assets" ] && res+=(-A "$base/src/main/assets")
for d in "$target"/aar/*/; do
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
  [ -d "$d/assets" ] && res+=(-A "$d/assets")
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    case ":$pkgs:" in *":$p:"*) ;; *) pkgs="$pkgs:$p";; esac
  fi
done
rm -rf "$target/generated-sources/r"; mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" -I "$fw" \
  -J "$target/generated-sources/r" --extra-packages "$pkgs" \
  --output-text-symbols "$target" -F "$target/resources.ap_"
