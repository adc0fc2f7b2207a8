#!/usr/bin/env bash
# Build step (run by Maven's antrun in generate-sources; $1 is the data binding tools' classpath):
# unpacks the aars that Maven copied, runs the data binding layout pass, then Debian's aapt for R and resources.ap_.
set -euo pipefail
pkg=com.cylero.rajaapp
t=target
rm -rf $t/aar $t/res $t/databinding $t/generated-sources/r $t/generated-sources/databinding
mkdir -p $t/aar $t/classes $t/test-classes $t/databinding/deps $t/databinding/log $t/generated-sources/r
res=() pkgs=() logs=()
for a in $t/aars/*.aar $t/aars-test/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  out=$t/classes; [[ $a == $t/aars-test/* ]] && out=$t/test-classes
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $out; done
  [[ $a == $t/aars-test/* ]] && continue
  [ -d "$d/res" ] && res+=(-S "$d/res")
  [ -d "$d/data-binding" ] && cp "$d"/data-binding/* $t/databinding/deps/
  [ -d "$d/data-binding-base-class-log" ] && logs+=("$d/data-binding-base-class-log")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
java -cp "$1" build/DataBinding.java $pkg src/main/res $t/res $t/generated-sources/databinding $t/databinding "${logs[@]}"
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S $t/res "${res[@]}" -A src/main/assets \
  -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
