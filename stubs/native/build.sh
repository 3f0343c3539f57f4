#!/bin/bash
# Builds the native stand-ins: every folder stubs/native/<name>/ with C sources becomes
# <out>/lib<name>.so for the machine at hand. Libraries the Java side loads only as dependencies
# of another (sqlite3, newmat, expat) are built empty unless a folder of that name exists.
# Usage: build.sh <out dir>   (the pom runs it with target/native)
set -e
here=$(cd "$(dirname "$0")" && pwd)
out=${1:-$here/../../target/native}
if [ -z "$JAVA_HOME" ] || [ ! -f "$JAVA_HOME/include/jni.h" ]; then
	JAVA_HOME=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
fi
mkdir -p "$out"
flags=(-shared -fPIC -O2 -I"$JAVA_HOME/include" -I"$JAVA_HOME/include/linux")
for dir in "$here"/*/; do
	name=$(basename "$dir")
	ls "$dir"*.c >/dev/null 2>&1 || continue
	gcc "${flags[@]}" -o "$out/lib$name.so" "$dir"*.c -lm
done
for name in sqlite3 newmat expat; do
	[ -d "$here/$name" ] || echo "/* empty stand-in for lib$name */" | gcc "${flags[@]}" -x c -o "$out/lib$name.so" -
done
