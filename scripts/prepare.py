#!/usr/bin/env python3
"""Build step run by Maven (exec-maven-plugin, generate-sources).

1. Copies src/main/java to target/app-src, leaving out the files named in left-out.txt.
2. Puts the classes of every AAR dependency on the class path: compile-scope AARs are
   unpacked into target/classes, test-only AARs into target/test-classes.
3. Packages the manifest and src/main/res with aapt into target/resources.ap_, writes the R
   classes of the SDK packages in LIBRARY_PACKAGES to target/generated-sources/r, and tells
   Robolectric to load the resources (com/android/tools/test_config.properties).

Usage: prepare.py BASEDIR TARGETDIR
"""
import io
import os
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk"
# Packages of SDK code in this tree whose resources are packaged with the app's: aapt writes an R
# class for each, with the app's resource ids.
LIBRARY_PACKAGES = ["com.evtavio.sdk", "com.welsavel.ignite.aidl.sdk",
                    # AndroidX's view-tree owner ids, which ComponentActivity sets on its window
                    "androidx.lifecycle.runtime", "androidx.lifecycle.viewmodel", "androidx.savedstate",
                    "androidx.activity"]


def read_left_out(basedir):
    left_out = set()
    with open(os.path.join(basedir, "left-out.txt"), encoding="utf-8") as f:
        for line in f:
            line = line.split("#", 1)[0].strip()
            if line:
                left_out.add(line)
    return left_out


def copy_sources(basedir, target):
    src = os.path.join(basedir, "src", "main", "java")
    dst = os.path.join(target, "app-src")
    left_out = read_left_out(basedir)
    missing = [p for p in left_out if not os.path.exists(os.path.join(src, p))]
    if missing:
        sys.exit("left-out.txt names files that do not exist: %s" % ", ".join(sorted(missing)))
    shutil.rmtree(dst, ignore_errors=True)
    for root, _, files in os.walk(src):
        for name in files:
            path = os.path.join(root, name)
            rel = os.path.relpath(path, src)
            if rel in left_out:
                continue
            out = os.path.join(dst, rel)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            shutil.copy2(path, out)


def unpack_jar_bytes(data, dest):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for entry in jar.infolist():
            if entry.is_dir() or entry.filename.startswith("META-INF/") and \
                    entry.filename.upper().endswith((".SF", ".RSA", ".DSA", "MANIFEST.MF")):
                continue
            out = os.path.join(dest, entry.filename)
            os.makedirs(os.path.dirname(out), exist_ok=True)
            with open(out, "wb") as f:
                f.write(jar.read(entry))


def unpack_aars(aar_dir, dest, skip=()):
    if not os.path.isdir(aar_dir):
        return []
    names = []
    for name in sorted(os.listdir(aar_dir)):
        if not name.endswith(".aar") or name in skip:
            continue
        names.append(name)
        with zipfile.ZipFile(os.path.join(aar_dir, name)) as aar:
            for entry in aar.namelist():
                if entry == "classes.jar" or (entry.startswith("libs/") and entry.endswith(".jar")):
                    unpack_jar_bytes(aar.read(entry), dest)
    return names


def package_resources(basedir, target):
    manifest = os.path.join(basedir, "src", "main", "AndroidManifest.xml")
    res = os.path.join(basedir, "src", "main", "res")
    assets = os.path.join(basedir, "src", "main", "assets")
    # Stand-ins' assets (the offer SDK's stand-in JS core) are packaged beside the app's.
    stub_assets = os.path.join(basedir, "stubs", "assets")
    apk = os.path.join(target, "resources.ap_")
    r_dir = os.path.join(target, "aapt-r")
    shutil.rmtree(r_dir, ignore_errors=True)
    os.makedirs(r_dir)
    cmd = ["aapt", "package", "-f", "--auto-add-overlay", "--non-constant-id", "-M", manifest,
           "-S", res, "-I", FRAMEWORK_RES, "-F", apk, "-m", "-J", r_dir,
           "--extra-packages", ":".join(LIBRARY_PACKAGES)]
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    if os.path.isdir(stub_assets):
        cmd += ["-A", stub_assets]
    subprocess.run(cmd, check=True)
    # The app's own R is a source file (in/mellavo/crosswordjam2/R.java); the libraries' R
    # classes are taken from aapt.
    out = os.path.join(target, "generated-sources", "r")
    shutil.rmtree(out, ignore_errors=True)
    for package in LIBRARY_PACKAGES:
        rel = os.path.join(*package.split("."), "R.java")
        os.makedirs(os.path.dirname(os.path.join(out, rel)), exist_ok=True)
        shutil.copy2(os.path.join(r_dir, rel), os.path.join(out, rel))
    config_dir = os.path.join(target, "test-classes", "com", "android", "tools")
    os.makedirs(config_dir, exist_ok=True)
    with open(os.path.join(config_dir, "test_config.properties"), "w", encoding="utf-8") as f:
        f.write("android_resource_apk=%s\n" % apk)


def main():
    basedir, target = sys.argv[1], sys.argv[2]
    copy_sources(basedir, target)
    compile_aars = unpack_aars(os.path.join(target, "aars"), os.path.join(target, "classes"))
    unpack_aars(os.path.join(target, "test-aars"), os.path.join(target, "test-classes"),
                skip=set(compile_aars))
    package_resources(basedir, target)


if __name__ == "__main__":
    main()
