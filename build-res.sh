#!/usr/bin/env bash
# Run by Maven before compiling: unpacks the AARs that it copied to target/aar-files, puts their
# classes into target/classes and makes R (target/gen) and the resources (target/resources.ap_) with aapt.
set -euo pipefail
export LC_ALL=C.UTF-8
cd target
rm -rf aar gen && mkdir -p aar gen classes
res=() packages=()
for file in aar-files/*.aar; do
    dir=aar/$(basename "$file" .aar)
    unzip -q -o "$file" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d classes; fi
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
# aapt v1 does not read these aapt2 idioms
grep -rlZ '<id name=' aar/*/res/values | xargs -0 -r sed -i 's/<id name=/<item type="id" name=/g'
grep -rlZ 'name="android:' aar/*/res/values | xargs -0 -r sed -i -E 's/<attr format="[^"]*" name="android:/<attr name="android:/g'
find aar/*/res/layout* -name '*.xml' -print0 | xargs -0 -r sed -i 's/"@id\//"@+id\//g'
aapt package -f -m --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk \
    -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -J gen -F resources.ap_
