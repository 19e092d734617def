#!/usr/bin/env bash
# Test-scope AARs (androidx.test:monitor with Robolectric): their classes onto the test class path.
set -euo pipefail
mkdir -p target/test-classes
for aar in $(tr ':' ' ' < "$1"); do
  grep -qF "$aar" target/aars.txt 2>/dev/null && continue
  tmp=$(mktemp -d)
  unzip -qo "$aar" classes.jar -d "$tmp" || [ $? -eq 11 ]
  [ -f "$tmp/classes.jar" ] && { unzip -qo "$tmp/classes.jar" -x META-INF/MANIFEST.MF -d target/test-classes || [ $? -eq 11 ]; }
  rm -rf "$tmp"
done
