#!/usr/bin/env python3
"""Android steps of the Maven build, run in generate-sources (see pom.xml).

1. Unpacks each AAR that Maven copied to target/aars: its classes into target/classes (or
   target/test-classes for test-only AARs), its res and R.txt under target/aar-res.
2. Rewrites the libraries' res so that Debian's aapt (v1, API 29 framework) accepts it.
3. Runs aapt once for the app and every library: target/resources.ap_ (read by Robolectric),
   the app's R (com.baidu.yuexia.R), and an R for each library package with the app table's ids.
4. Compiles the R classes with javac into target/classes.
5. Copies src/main/java less the files of pom.xml's pending list to target/src-build.
"""
import hashlib
import os
import re
import shutil
import subprocess
import sys
import zipfile

ROOT = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
TARGET = os.path.join(ROOT, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGE = "com.baidu.yuexia"
# R classes that the first commit holds with fixed ids: never generated
KEEP_R = {"androidx.recyclerview", "androidx.lifecycle.runtime"}
MAX_API = 29


def sh(cmd, **kw):
    r = subprocess.run(cmd, capture_output=True, text=True, **kw)
    if r.returncode != 0:
        sys.stderr.write(r.stdout + r.stderr)
        sys.exit("failed: " + " ".join(cmd[:3]))
    return r.stdout


def digest(paths):
    h = hashlib.sha1()
    for p in sorted(paths):
        st = os.stat(p)
        h.update(f"{p}:{st.st_size}:{st.st_mtime_ns}".encode())
    return h.hexdigest()


def tree_files(d):
    out = []
    for base, _, names in os.walk(d):
        for n in names:
            out.append(os.path.join(base, n))
    return out


def stamp_ok(name, value):
    p = os.path.join(TARGET, "stamps", name)
    return os.path.exists(p) and open(p).read() == value


def stamp_set(name, value):
    os.makedirs(os.path.join(TARGET, "stamps"), exist_ok=True)
    open(os.path.join(TARGET, "stamps", name), "w").write(value)


# ---------- 1. AARs ----------

def extract_jar(data, dest):
    import io
    with zipfile.ZipFile(io.BytesIO(data)) as z:
        for n in z.namelist():
            if n.endswith("/"):
                continue
            if n.endswith("module-info.class") or n.startswith("META-INF/versions/"):
                continue
            if not (n.endswith(".class") or n.endswith(".kotlin_module")):
                continue
            p = os.path.join(dest, n)
            os.makedirs(os.path.dirname(p), exist_ok=True)
            with open(p, "wb") as f:
                f.write(z.read(n))


def unpack_aars():
    main_dir = os.path.join(TARGET, "aars", "main")
    test_dir = os.path.join(TARGET, "aars", "test")
    mains = sorted(os.listdir(main_dir)) if os.path.isdir(main_dir) else []
    tests = [a for a in (sorted(os.listdir(test_dir)) if os.path.isdir(test_dir) else []) if a not in mains]
    libs = []
    for aar, dest, d in [(a, "classes", main_dir) for a in mains] + [(a, "test-classes", test_dir) for a in tests]:
        path = os.path.join(d, aar)
        name = aar[:-4]
        out = os.path.join(TARGET, "aar-res", name)
        with zipfile.ZipFile(path) as z:
            names = z.namelist()
            manifest = z.read("AndroidManifest.xml").decode("utf-8", "replace")
            pkg = re.search(r'package="([^"]+)"', manifest).group(1)
            if dest == "classes":
                libs.append((name, pkg, out))
            if stamp_ok("aar-" + name, dest) and os.path.isdir(out):
                continue
            shutil.rmtree(out, ignore_errors=True)
            os.makedirs(out)
            for n in names:
                if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar")):
                    extract_jar(z.read(n), os.path.join(TARGET, dest))
                elif n.startswith("res/") and not n.endswith("/"):
                    p = os.path.join(out, n)
                    os.makedirs(os.path.dirname(p), exist_ok=True)
                    with open(p, "wb") as f:
                        f.write(z.read(n))
                elif n == "R.txt":
                    with open(os.path.join(out, "R.txt"), "wb") as f:
                        f.write(z.read(n))
        stamp_set("aar-" + name, dest)
    return libs


# ---------- 2. res rewrites for aapt v1 ----------

def framework_attrs():
    out = sh(["aapt", "dump", "resources", FRAMEWORK])
    return set(re.findall(r"spec resource 0x[0-9a-f]+ android:attr/(\w+)", out))


def qualifier_api(folder):
    m = re.search(r"-v(\d+)(?:-|$)", folder)
    return int(m.group(1)) if m else 0


def rewrite_lib_res(libs):
    fw = framework_attrs()
    macros = {}
    # collect material's macros first
    for name, pkg, out in libs:
        res = os.path.join(out, "res")
        for p in tree_files(res) if os.path.isdir(res) else []:
            if "/values" in p and p.endswith(".xml"):
                for m in re.finditer(r'<macro name="([^"]+)">([^<]*)</macro>', open(p, encoding="utf-8").read()):
                    macros[m.group(1)] = m.group(2).strip()

    def macro_sub(text):
        for _ in range(5):
            new = re.sub(r"@macro/([\w.]+)", lambda m: macros.get(m.group(1), m.group(0)), text)
            if new == text:
                break
            text = new
        return text

    def bad_attr(a):
        return a not in fw

    dirs = []
    for name, pkg, out in libs:
        res = os.path.join(out, "res")
        fixed = os.path.join(out, "res-fixed")
        if not os.path.isdir(res):
            continue
        dirs.append(fixed)
        if stamp_ok("res-" + name, "4") and os.path.isdir(fixed):
            continue
        shutil.rmtree(fixed, ignore_errors=True)
        for folder in sorted(os.listdir(res)):
            if qualifier_api(folder) > MAX_API:
                continue
            src_dir = os.path.join(res, folder)
            dst_dir = os.path.join(fixed, folder)
            os.makedirs(dst_dir, exist_ok=True)
            for f in os.listdir(src_dir):
                src = os.path.join(src_dir, f)
                dst = os.path.join(dst_dir, f)
                if not f.endswith(".xml"):
                    shutil.copyfile(src, dst)
                    continue
                t = open(src, encoding="utf-8").read()
                if folder.startswith("values"):
                    t = re.sub(r'<macro name="[^"]+">[^<]*</macro>\s*', "", t)
                    t = re.sub(r"<id\s+name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', t)
                    t = re.sub(r'<id\s+name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', t)
                    t = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>',
                               r'<item type="dimen" format="fraction" name="\1">\2</item>', t)
                    # framework attrs that API 29 lacks
                    t = re.sub(r'\s*<item name="android:(\w+)"[^>]*>[^<]*</item>',
                               lambda m: "" if bad_attr(m.group(1)) else m.group(0), t)
                    # android: attrs in a styleable take no format; those API 29 lacks go
                    def android_attr(m):
                        a = re.search(r'name="android:(\w+)"', m.group(0))
                        if not a:
                            return m.group(0)
                        if bad_attr(a.group(1)):
                            return ""
                        return f'<attr name="android:{a.group(1)}"/>'
                    t = re.sub(r"<attr\s[^>]*/>", android_attr, t)

                    def dedupe(m):
                        seen = set()
                        lines = []
                        for line in m.group(0).split("\n"):
                            a = re.search(r'<attr name="([^"]+)"\s*/>', line)
                            if a:
                                if a.group(1) in seen:
                                    continue
                                seen.add(a.group(1))
                            lines.append(line)
                        return "\n".join(lines)
                    t = re.sub(r"<declare-styleable[^>]*>.*?</declare-styleable>", dedupe, t, flags=re.S)
                else:
                    t = t.replace('="@id/', '="@+id/')
                    t = re.sub(r'\s+android:(\w+)="[^"]*"',
                               lambda m: "" if bad_attr(m.group(1)) else m.group(0), t)
                t = macro_sub(t)
                open(dst, "w", encoding="utf-8").write(t)
        stamp_set("res-" + name, "4")
    return dirs


# ---------- 3. aapt ----------

def run_aapt(res_dirs):
    gen = os.path.join(TARGET, "r-src")
    inputs = [os.path.join(ROOT, "src/main/AndroidManifest.xml")]
    app_res = os.path.join(ROOT, "src/main/res")
    assets = os.path.join(ROOT, "src/main/assets")
    for d in (app_res, assets):
        if os.path.isdir(d):
            inputs += tree_files(d)
    key = digest(inputs) + ":" + ",".join(res_dirs)
    apk = os.path.join(TARGET, "resources.ap_")
    if stamp_ok("aapt", key) and os.path.exists(apk) and os.path.isdir(gen):
        return gen, False
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "--min-sdk-version", "21", "--target-sdk-version", "35",
           "-M", inputs[0], "-I", FRAMEWORK, "-J", gen, "--output-text-symbols", gen, "-F", apk]
    if os.path.isdir(app_res):
        cmd += ["-S", app_res]
    for d in res_dirs:
        cmd += ["-S", d]
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    sh(cmd)
    stamp_set("aapt", key)
    return gen, True


def parse_rtxt(path):
    """R.txt lines: 'int type name value' or 'int[] styleable name { a, b }'."""
    table = {}
    for line in open(path, encoding="utf-8"):
        parts = line.strip().split(" ", 3)
        if len(parts) < 4:
            continue
        kind, typ, name, value = parts
        table[(typ, name)] = (kind, value)
    return table


def write_lib_r(gen, libs):
    app = parse_rtxt(os.path.join(gen, "R.txt"))
    done = set()
    for name, pkg, out in libs:
        rtxt = os.path.join(out, "R.txt")
        if pkg in KEEP_R or pkg == APP_PACKAGE or pkg in done or not os.path.exists(rtxt):
            continue
        lib = parse_rtxt(rtxt)
        if not lib:
            continue
        done.add(pkg)
        by_type = {}
        for (typ, sym), (kind, value) in lib.items():
            if (typ, sym) in app:
                value = app[(typ, sym)][1]
            elif kind == "int" and typ == "styleable":
                # an index for a dropped android attr: take a sibling's
                value = "0"
            elif kind == "int[]":
                value = "{ }"
            else:
                value = "0"
            by_type.setdefault(typ, []).append((kind, sym, value))
        lines = [f"package {pkg};", "", "public final class R {"]
        for typ in sorted(by_type):
            lines.append(f"  public static final class {typ} {{")
            for kind, sym, value in sorted(by_type[typ], key=lambda x: x[1]):
                if kind == "int[]":
                    lines.append(f"    public static int[] {sym} = {{ {value.strip('{} ')} }};")
                else:
                    lines.append(f"    public static int {sym} = {value};")
            lines.append("  }")
        lines.append("}")
        d = os.path.join(gen, *pkg.split("."))
        os.makedirs(d, exist_ok=True)
        open(os.path.join(d, "R.java"), "w").write("\n".join(lines) + "\n")


def compile_r(gen):
    srcs = [p for p in tree_files(gen) if p.endswith(".java")]
    classes = os.path.join(TARGET, "classes")
    os.makedirs(classes, exist_ok=True)
    argfile = os.path.join(TARGET, "r-sources.txt")
    open(argfile, "w").write("\n".join(srcs))
    sh(["javac", "-nowarn", "-encoding", "UTF-8", "-d", classes, "@" + argfile])


# ---------- 5. sources less the pending list ----------

def copy_sources():
    src = os.path.join(ROOT, "src/main/java")
    dst = os.path.join(TARGET, "src-build")
    pom = open(os.path.join(ROOT, "pom.xml"), encoding="utf-8").read()
    m = re.search(r"pending:begin\n(.*?)pending:end", pom, re.S)
    pending = {line.strip() for line in m.group(1).splitlines() if line.strip()} if m else set()
    wanted = {}
    for p in tree_files(src):
        rel = os.path.relpath(p, src)
        if rel not in pending:
            wanted[rel] = p
    for p in tree_files(dst) if os.path.isdir(dst) else []:
        rel = os.path.relpath(p, dst)
        if rel not in wanted:
            os.remove(p)
    for rel, p in wanted.items():
        q = os.path.join(dst, rel)
        if os.path.exists(q) and open(q, "rb").read() == open(p, "rb").read():
            continue
        os.makedirs(os.path.dirname(q), exist_ok=True)
        shutil.copyfile(p, q)


def main():
    libs = unpack_aars()
    res_dirs = rewrite_lib_res(libs)
    gen, changed = run_aapt(res_dirs)
    if changed or not os.path.exists(os.path.join(TARGET, "classes", *APP_PACKAGE.split("."), "R.class")):
        write_lib_r(gen, libs)
        compile_r(gen)
    copy_sources()


if __name__ == "__main__":
    main()
