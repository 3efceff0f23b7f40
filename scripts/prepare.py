#!/usr/bin/env python3
"""Build step run by Maven (exec-maven-plugin, generate-sources).

1. Copies src/main/java to target/app-src, leaving out the files named in left-out.txt.
2. Puts the classes of every AAR dependency on the class path: compile-scope AARs are
   unpacked into target/classes, test-only AARs into target/test-classes.
3. Packages the manifest, src/main/res and the res of RESOURCE_AARS with aapt into
   target/resources.ap_, writes the R classes of the SDK packages in LIBRARY_PACKAGES to
   target/generated-sources/r, and tells
   Robolectric to load the resources (com/android/tools/test_config.properties).
4. Makes what the test JVM needs to reach the stand-in server (stubs/standin) by the code's own
   URLs: target/standin/hosts (the JVM's hosts file, -Djdk.net.hosts.file), the server's key
   (target/standin/server.p12) and a trust store holding its certificate
   (target/standin/truststore.p12, -Djavax.net.ssl.trustStore), made with the JDK's keytool.

Usage: prepare.py BASEDIR TARGETDIR
"""
import io
import os
import shutil
import socket
import subprocess
import sys
import zipfile

FRAMEWORK_RES = "/usr/share/android-framework-res/framework-res.apk"
# Packages of SDK code in this tree (and of libraries whose R class their AAR leaves out) whose
# resources are packaged with the app's: aapt writes an R class for each, with the app's resource ids.
LIBRARY_PACKAGES = ["com.evtavio.sdk", "com.welsavel.ignite.aidl.sdk", "com.usercentrics.sdk.ui",
                    "com.google.android.flexbox", "androidx.core", "com.bumptech.glide",
                    # AndroidX's view-tree owner ids, which ComponentActivity sets on its window
                    "androidx.lifecycle.runtime", "androidx.lifecycle.viewmodel", "androidx.savedstate",
                    "androidx.activity",
                    # AppCompat (DraraTixBrowserActivity is an AppCompatActivity) reads its own theme and R
                    "androidx.appcompat", "androidx.appcompat.resources"]
# AARs whose own resources (res/) are packaged with the app's, so that their R (in
# LIBRARY_PACKAGES) holds what their classes read: FlexboxLayout reads its styleable attributes
# and lays out through androidx.core, whose ViewCompat reads its tag ids.
RESOURCE_AARS = ["flexbox-", "core-1.", "appcompat-"]
# Platform attributes those resources name that Debian's framework-res (Android 10) lacks; their
# entries are left out (androidx.core's ColorStateListItem names android:lStar, API 31).
NEWER_FRAMEWORK_ATTRS = ["android:lStar"]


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


def unpack_aar_res(target):
    dirs = []
    aar_dir = os.path.join(target, "aars")
    for name in sorted(os.listdir(aar_dir)) if os.path.isdir(aar_dir) else []:
        if name.endswith(".aar") and name.startswith(tuple(RESOURCE_AARS)):
            out = os.path.join(target, "aar-res", name[:-4])
            shutil.rmtree(out, ignore_errors=True)
            with zipfile.ZipFile(os.path.join(aar_dir, name)) as aar:
                aar.extractall(out, [e for e in aar.namelist() if e.startswith("res/")])
            values = os.path.join(out, "res", "values", "values.xml")
            if os.path.exists(values):
                with open(values, encoding="utf-8") as f:
                    lines = [l for l in f if not any('<attr name="%s"/>' % a in l for a in NEWER_FRAMEWORK_ATTRS)]
                with open(values, "w", encoding="utf-8") as f:
                    f.writelines(lines)
            dirs += ["-S", os.path.join(out, "res")]
    return dirs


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
           "-S", res] + unpack_aar_res(target) + ["-I", FRAMEWORK_RES, "-F", apk, "-m", "-J", r_dir,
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


# The host names the code's URLs name, answered by the stand-in server on 127.0.0.1.
STAND_IN_HOSTS = ["prod.game-server.example", "staging.game-server.example", "prod.api.example",
                  "staging.api.example", "prod.studio.example", "tracking-service.example",
                  "studio.example", "config.example", "content.example",
                  "session.sdk.example", "ad-nh.tracking.example", "ad-nh.nontracking.example",
                  "error.nontracking.example", "ad-report.sdk.example"]
STAND_IN_PASSWORD = "standin"


def make_stand_in_server_files(target):
    out = os.path.join(target, "standin")
    os.makedirs(out, exist_ok=True)
    hosts = os.path.join(out, "hosts")
    # Only these names (and this machine's own) resolve in the test JVM; others stay unresolved.
    text = "127.0.0.1 localhost %s\n127.0.0.1 %s\n" % (socket.gethostname(), " ".join(STAND_IN_HOSTS))
    key, trust = os.path.join(out, "server.p12"), os.path.join(out, "truststore.p12")
    if os.path.exists(hosts) and os.path.exists(trust) and open(hosts, encoding="utf-8").read() == text:
        return
    for path in (key, trust):
        if os.path.exists(path):
            os.remove(path)
    san = ",".join("dns:" + h for h in STAND_IN_HOSTS)
    subprocess.run(["keytool", "-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048",
                    "-dname", "CN=stand-in server", "-ext", "SAN=" + san, "-validity", "3650",
                    "-keystore", key, "-storetype", "PKCS12", "-storepass", STAND_IN_PASSWORD],
                   check=True, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    cert = os.path.join(out, "server.crt")
    subprocess.run(["keytool", "-exportcert", "-alias", "standin", "-keystore", key,
                    "-storepass", STAND_IN_PASSWORD, "-file", cert], check=True, stdout=subprocess.DEVNULL,
                   stderr=subprocess.DEVNULL)
    subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "standin", "-file", cert,
                    "-keystore", trust, "-storetype", "PKCS12", "-storepass", STAND_IN_PASSWORD],
                   check=True, stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    with open(hosts, "w", encoding="utf-8") as f:
        f.write(text)


def main():
    basedir, target = sys.argv[1], sys.argv[2]
    copy_sources(basedir, target)
    compile_aars = unpack_aars(os.path.join(target, "aars"), os.path.join(target, "classes"))
    unpack_aars(os.path.join(target, "test-aars"), os.path.join(target, "test-classes"),
                skip=set(compile_aars))
    package_resources(basedir, target)
    make_stand_in_server_files(target)


if __name__ == "__main__":
    main()
