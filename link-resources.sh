#!/bin/sh
# Puts the AARs' classes on the class path, links all resources with aapt, points Robolectric at them.
set -e
cap=node_modules/@capacitor/android/capacitor/src/main
mvn -q dependency:copy-dependencies -DincludeTypes=aar -DoutputDirectory=target/aar
mkdir -p target/r target/test-classes/com/android/tools
for aar in target/aar/*.aar; do
  dir=${aar%.aar}
  unzip -qo $aar -d $dir
  [ ! -f $dir/classes.jar ] || unzip -qo $dir/classes.jar -d target/classes
  [ ! -d $dir/res ] || res="$res -S $dir/res"
  [ ! -f $dir/res/values/values.xml ] || sed -i 's/<id name=/<item type="id" name=/' $dir/res/values/values.xml
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $dir/AndroidManifest.xml)"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S $cap/res $res \
  -A src/main/assets -A $cap/assets -I /usr/share/android-framework-res/framework-res.apk -F target/app.apk \
  -J target/r --custom-package com.getcapacitor.android --extra-packages ${pkgs#:}
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=ir.eldemex.app\n' \
  $PWD/target/app.apk $PWD/src/main/AndroidManifest.xml > target/test-classes/com/android/tools/test_config.properties
