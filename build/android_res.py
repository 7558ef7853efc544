#!/usr/bin/env python3
"""Android side of the Maven build (run by maven-antrun in generate-sources): TARGET is Maven's target folder.

1. Unpacks each AAR that maven-dependency copied to TARGET/aar: its classes.jar and libs/*.jar go into
   TARGET/classes (test-scope androidx.test and work-testing ones into TARGET/test-classes), its res/ into TARGET/aar-res,
   rewritten where Debian's aapt (aapt1) rejects aapt2-era syntax.
2. Links src/main/res with the libraries' resources through aapt: R for the app (ru.dalretra.android) and
   for each library package into TARGET/generated-sources/r, the resource apk into TARGET/resources.ap_, with the
   assets of src/main/assets and TARGET/assets (what the pom unpacks from the registry).
   aapt links against the resource table of android-all 14 (API 34), which aapt can read.
3. Writes com/android/tools/test_config.properties for Robolectric.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

T = os.path.abspath(sys.argv[1])
ROOT = os.getcwd()
R_PACKAGE = "ru.dalretra.android"


def unpack_aars():
    res_dirs, packages = [], []
    keep = {f"{T}/classes": set(), f"{T}/test-classes": set()}
    for aar in sorted(glob.glob(f"{T}/aar/*.aar")):
        stem = os.path.basename(aar)[:-4]
        dest = f"{T}/aar-x/{stem}"
        stamp = f"{dest}/.done"
        out = f"{T}/test-classes" if stem.startswith(("androidx.test.", "androidx.work.work-testing")) else f"{T}/classes"
        fresh = not os.path.exists(stamp)
        if fresh:
            shutil.rmtree(dest, ignore_errors=True)
            with zipfile.ZipFile(aar) as z:
                z.extractall(dest)
            if os.path.isdir(f"{dest}/res"):
                fix_res(f"{dest}/res", f"{T}/aar-res/{stem}")
            open(stamp, "w").close()
        for jar in [f"{dest}/classes.jar"] + glob.glob(f"{dest}/libs/*.jar"):
            if os.path.exists(jar):
                with zipfile.ZipFile(jar) as z:
                    names = [n for n in z.namelist() if not n.endswith("/") and
                             (not n.startswith("META-INF/") or n.endswith(".kotlin_module"))]
                    keep[out].update(os.path.normpath(f"{out}/{n}") for n in names)
                    if fresh or not all(os.path.exists(f"{out}/{n}") for n in names[:1]):
                        z.extractall(out, names)
        if os.path.isdir(f"{T}/aar-res/{stem}") and os.listdir(f"{T}/aar-res/{stem}"):
            res_dirs.append(f"{T}/aar-res/{stem}")
        rtxt = f"{dest}/R.txt"
        if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            m = re.search(r'package="([^"]+)"', open(f"{dest}/AndroidManifest.xml", encoding="utf-8").read())
            if m and m.group(1) not in packages:
                packages.append(m.group(1))
    # what an earlier compile left in the output folders goes: only the libraries' classes stay
    for out, names in keep.items():
        for dp, _, fn in os.walk(out):
            for f in fn:
                path = os.path.normpath(os.path.join(dp, f))
                if path not in names:
                    os.remove(path)
    return res_dirs, packages


MACRO = re.compile(r'<macro\s+name="([^"]+)"\s*>(.*?)</macro>', re.S)


def fix_res(src, dst):
    """Copy an AAR's res/, rewritten into what aapt1 takes."""
    shutil.rmtree(dst, ignore_errors=True)
    shutil.copytree(src, dst)
    files = glob.glob(f"{dst}/*/*.xml")
    macros = {}
    for f in files:
        for name, value in MACRO.findall(open(f, encoding="utf-8").read()):
            macros[name] = value.strip()
    for f in files:
        s = open(f, encoding="utf-8").read()
        o = s
        folder = os.path.basename(os.path.dirname(f))
        s = MACRO.sub("", s)
        for _ in range(3):
            s = re.sub(r"@macro/([\w.]+)", lambda m: macros.get(m.group(1), m.group(0)), s)
        if folder.startswith("values"):
            s = re.sub(r"<id\s+name=", '<item type="id" name=', s)
            s = re.sub(r'<attr\s+format="[^"]*"\s+(name="android:)', r"<attr \1", s)
            s = re.sub(r'(<attr\s+name="android:[^"]+")\s+format="[^"]*"', r"\1", s)
            s = re.sub(r'<dimen\s+name="([^"]+)"\s*>\s*([\d.]+%)\s*</dimen>',
                       r'<item type="dimen" name="\1" format="fraction">\2</item>', s)
        else:
            s = s.replace('"@id/', '"@+id/')
        if s != o:
            open(f, "w", encoding="utf-8").write(s)


def framework_apk():
    apk = f"{T}/framework-res-34.apk"
    if not os.path.exists(apk):
        with zipfile.ZipFile(f"{T}/tools/android-all.jar") as src, zipfile.ZipFile(apk, "w") as out:
            for n in ("resources.arsc", "AndroidManifest.xml"):
                out.writestr(n, src.read(n))
    return apk


def main():
    os.makedirs(f"{T}/classes", exist_ok=True)
    os.makedirs(f"{T}/test-classes", exist_ok=True)
    res_dirs, packages = unpack_aars()
    gen = f"{T}/generated-sources/r"
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    manifest = f"{ROOT}/src/main/AndroidManifest.xml"
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifest, "-I", framework_apk(), "-J", gen, "--custom-package", R_PACKAGE,
           "-F", f"{T}/resources.ap_"]
    if os.path.isdir(f"{ROOT}/src/main/res"):
        cmd += ["-S", f"{ROOT}/src/main/res"]
    if os.path.isdir(f"{ROOT}/src/main/assets"):
        cmd += ["-A", f"{ROOT}/src/main/assets"]
    if os.path.isdir(f"{T}/assets"):
        cmd += ["-A", f"{T}/assets"]
    for d in res_dirs:
        cmd += ["-S", d]
    if packages:
        cmd += ["--extra-packages", ":".join(p for p in packages if p != R_PACKAGE)]
    r = subprocess.run(cmd, capture_output=True, text=True)
    if r.returncode:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit("aapt failed")
    conf = f"{T}/classes/com/android/tools"
    os.makedirs(conf, exist_ok=True)
    with open(f"{conf}/test_config.properties", "w") as f:
        f.write(f"android_merged_manifest={manifest}\nandroid_resource_apk={T}/resources.ap_\n"
                f"android_custom_package={R_PACKAGE}\n")


main()
