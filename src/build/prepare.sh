#!/usr/bin/env bash
# Build step before compile, called by the pom: prepare.sh <basedir> <buildDir>
# 1. unpacks each AAR that Maven copied to <buildDir>/aar-files, and its classes.jar into <buildDir>/classes;
# 2. makes R.java for the app (com.privacy.applock.plus) and each library AAR with Debian's aapt, and the
#    resource package that Robolectric reads (<buildDir>/resources.ap_);
# 3. compiles the native locker library with gcc into <buildDir>/native.
set -euo pipefail
base=$1; out=$2
mkdir -p "$out/aars" "$out/classes" "$out/generated-sources/r" "$out/native" "$base/src/main/assets"
for f in "$out"/aar-files/*.aar; do
  d="$out/aars/$(basename "$f" .aar)"
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && unzip -q -o "$f")
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out/classes" -x 'META-INF/*'
  fi
done
res=(); pkgs=()
for d in "$out"/aars/*/; do
  case "$d" in */support-*) continue;; esac
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m -J "$out/generated-sources/r" -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res[@]}" --auto-add-overlay --extra-packages "$extra" \
  -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk -F "$out/resources.ap_"
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" "$base/src/main/c/locker.c" -o "$out/native/liblocker.so"
