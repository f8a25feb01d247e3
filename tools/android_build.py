#!/usr/bin/env python3
"""The Android part of the Maven build, run at generate-sources.

1. Puts the classes of each AAR in target/aar (classes.jar and libs/*.jar) into target/classes,
   so that kotlinc, javac and the tests see them.
2. Copies each AAR's res/ to target/aar-res in a form that Debian's aapt (Android 10) reads:
   <id>, <macro> and fractional <dimen> rewritten, @id references made @+id, folders for
   Android 11 and newer and framework attributes that framework-res.apk lacks left out.
3. Links src/main/AndroidManifest.xml (with ${applicationId} filled in) and src/main/res with the
   AARs' resources against framework-res.apk into target/robolectric/resources.ap_, and writes the
   R classes: a full one for the manifest's package and the extra packages, and for each AAR one
   with the symbols of its R.txt.
4. Writes com/android/tools/test_config.properties, which tells Robolectric where the linked
   resources and the manifest are.
5. Packages the app's next release into target/update for the home host's update feed stand-in
   (stubs/backend): the manifest and resources with the next versionCode and versionName, signed
   by jarsigner with the build folder's release key, whose certificate (release.pem) the host
   gives the installed app; update.properties names the APK and its version.

usage: android_build.py <basedir> <target dir> <framework-res.apk> <extra packages, ':'-separated>
"""
import os
import re
import subprocess
import sys
import zipfile

basedir, target, framework, extra = sys.argv[1:5]
aar_dir = os.path.join(target, "aar")
classes_dir = os.path.join(target, "classes")
res_out = os.path.join(target, "aar-res")
gen_dir = os.path.join(target, "generated-sources", "r")
robo_dir = os.path.join(target, "robolectric")
for d in (classes_dir, res_out, gen_dir, robo_dir):
    os.makedirs(d, exist_ok=True)

dump = subprocess.run(["aapt", "dump", "resources", framework], capture_output=True, check=True).stdout
known_attrs = set(re.findall(rb"android:attr/([A-Za-z0-9_]+)", dump))


def keep_android_attr(match, whole):
    return whole if match.group(1) in known_attrs else b""


def rewrite(name, data, macros):
    data = re.sub(rb'<id name="([^"]+)"\s*/>', rb'<item type="id" name="\1"/>', data)
    data = re.sub(rb'<macro name="[^"]+">[^<]*</macro>', b"", data)
    for _ in range(3):
        data = re.sub(rb"@macro/([A-Za-z0-9_]+)", lambda m: macros[m.group(1)], data)
    if "/values" not in name:
        data = data.replace(b'"@id/', b'"@+id/')
    data = re.sub(rb'<dimen name="([^"]+)">([0-9.]+%)</dimen>',
                  rb'<item name="\1" type="dimen" format="fraction">\2</item>', data)
    data = re.sub(rb'<attr (?:format="[^"]*" )?name="android:([A-Za-z0-9_]+)"\s*/>',
                  lambda m: keep_android_attr(m, b'<attr name="android:' + m.group(1) + b'"/>'), data)
    data = re.sub(rb'<item name="android:([A-Za-z0-9_]+)">[^<]*</item>',
                  lambda m: keep_android_attr(m, m.group(0)), data)
    data = re.sub(rb'\sandroid:([A-Za-z0-9_]+)="[^"]*"', lambda m: keep_android_attr(m, m.group(0)), data)
    return data


aars = []  # (package, R.txt names by type, res dir or None)
for file in sorted(os.listdir(aar_dir)) if os.path.isdir(aar_dir) else []:
    if not file.endswith(".aar"):
        continue
    name = file[:-4]
    with zipfile.ZipFile(os.path.join(aar_dir, file)) as aar:
        package = re.search(rb'package="([^"]+)"', aar.read("AndroidManifest.xml")).group(1).decode()
        for jar_name in [n for n in aar.namelist() if n == "classes.jar" or re.match(r"libs/[^/]+\.jar$", n)]:
            jar_path = os.path.join(res_out, name + "-" + os.path.basename(jar_name))
            with open(jar_path, "wb") as f:
                f.write(aar.read(jar_name))
            with zipfile.ZipFile(jar_path) as jar:
                for entry in jar.namelist():
                    if entry.endswith(".class") or entry.endswith(".kotlin_module"):
                        jar.extract(entry, classes_dir)
        symbols = set()
        if "R.txt" in aar.namelist():
            for line in aar.read("R.txt").decode().splitlines():
                parts = line.split()
                if len(parts) >= 3:
                    symbols.add((parts[1], parts[2]))
        res_names = [n for n in aar.namelist() if n.startswith("res/") and not n.endswith("/")
                     and not re.search(r"-v3\d\b", n.split("/")[1])]
        res_dir = None
        if res_names:
            macros = {}
            for n in res_names:
                if "/values" in n and n.endswith(".xml"):
                    for m in re.finditer(rb'<macro name="([^"]+)">([^<]*)</macro>', aar.read(n)):
                        macros[m.group(1)] = m.group(2)
            res_dir = os.path.join(res_out, name, "res")
            for n in res_names:
                path = os.path.join(res_out, name, n)
                os.makedirs(os.path.dirname(path), exist_ok=True)
                data = aar.read(n)
                if n.endswith(".xml"):
                    data = rewrite(n, data, macros)
                with open(path, "wb") as f:
                    f.write(data)
        aars.append((package, symbols, res_dir))

with open(os.path.join(basedir, "src", "main", "AndroidManifest.xml")) as f:
    manifest_text = f.read()
app_package = re.search(r'package="([^"]+)"', manifest_text).group(1)
manifest = os.path.join(robo_dir, "AndroidManifest.xml")
with open(manifest, "w") as f:
    f.write(manifest_text.replace("${applicationId}", app_package))

command = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", manifest, "-I", framework, "-J", gen_dir, "--output-text-symbols", robo_dir,
           "-F", os.path.join(robo_dir, "resources.ap_"), "-S", os.path.join(basedir, "src", "main", "res")]
for _, _, res_dir in aars:
    if res_dir:
        command += ["-S", res_dir]
if extra:
    command += ["--extra-packages", extra]
assets = os.path.join(basedir, "src", "main", "assets")
if os.path.isdir(assets):
    command += ["-A", assets]
subprocess.run(command, check=True)

# R classes of the AARs, each with the symbols that its R.txt names and the values aapt gave them.
values = {}
for line in open(os.path.join(robo_dir, "R.txt")):
    parts = line.split(None, 3)
    values[(parts[1], parts[2])] = (parts[0], parts[3].strip())
# Framework attributes newer than framework-res.apk (aapt left them out above) that an AAR's
# styleables name: Robolectric's SDK has them, so they are put back with their public ids (sorted
# into the styleable's array, the later indices moved on by one).
newer_attrs = {"lStar": 0x01010647}
wanted = {name for _, symbols, _ in aars for kind, name in symbols if kind == "styleable"}
for (kind, name), (java_type, value) in list(values.items()):
    if kind != "styleable" or java_type != "int[]":
        continue
    for attr, attr_id in newer_attrs.items():
        if name + "_android_" + attr not in wanted or ("styleable", name + "_android_" + attr) in values:
            continue
        ids = [int(v, 16) for v in value.strip("{} ").split(",") if v.strip()]
        pos = sum(1 for i in ids if i < attr_id)
        ids.insert(pos, attr_id)
        value = "{ %s }" % ", ".join("0x%08x" % i for i in ids)
        values[(kind, name)] = (java_type, value)
        for (k, n), (t, v) in list(values.items()):
            if k == "styleable" and t == "int" and n.startswith(name + "_") and int(v) >= pos \
                    and not any(k2 == "styleable" and t2 == "int[]" and n2 != name and n.startswith(n2 + "_")
                                and n2.startswith(name + "_") for (k2, n2), (t2, _) in values.items()):
                values[(k, n)] = (t, str(int(v) + 1))
        values[("styleable", name + "_android_" + attr)] = ("int", str(pos))
own = {app_package, *extra.split(":")}
for package, symbols, _ in aars:
    if package in own or not symbols:
        continue
    by_type = {}
    for kind, name in sorted(symbols):
        if (kind, name) in values:
            by_type.setdefault(kind, []).append((name, *values[(kind, name)]))
    lines = ["package %s;" % package, "", "public final class R {", "  private R() {}"]
    for kind, fields in sorted(by_type.items()):
        lines.append("  public static final class %s {" % kind)
        for name, java_type, value in fields:
            if java_type == "int[]":
                value = "{ %s }" % value.strip("{} ")
            lines.append("    public static final %s %s = %s;" % (java_type, name, value))
        lines.append("  }")
    lines.append("}")
    out = os.path.join(gen_dir, *package.split("."), "R.java")
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with open(out, "w") as f:
        f.write("\n".join(lines) + "\n")

assets_dir = assets if os.path.isdir(assets) else os.path.join(robo_dir, "assets")
os.makedirs(assets_dir, exist_ok=True)
config = os.path.join(classes_dir, "com", "android", "tools", "test_config.properties")
os.makedirs(os.path.dirname(config), exist_ok=True)
with open(config, "w") as f:
    f.write("android_merged_manifest=%s\n" % manifest)
    f.write("android_merged_assets=%s\n" % assets_dir)
    f.write("android_resource_apk=%s\n" % os.path.join(robo_dir, "resources.ap_"))
    f.write("android_custom_package=%s\n" % app_package)

update_dir = os.path.join(target, "update")
os.makedirs(update_dir, exist_ok=True)
version_code = int(re.search(r'android:versionCode="(\d+)"', manifest_text).group(1)) + 1
version_name = re.sub(r"\d+$", lambda m: str(int(m.group(0)) + 1),
                      re.search(r'android:versionName="([^"]+)"', manifest_text).group(1))
apk = os.path.join(update_dir, "kwicknfc-%d.apk" % version_code)
sources = command[command.index("-S"):]
if extra:
    i = sources.index("--extra-packages")
    del sources[i:i + 2]
update_manifest = os.path.join(update_dir, "AndroidManifest.xml")
with open(manifest) as f, open(update_manifest, "w") as out:
    out.write(re.sub(r'android:versionName="[^"]+"', 'android:versionName="%s"' % version_name,
                     re.sub(r'android:versionCode="\d+"', 'android:versionCode="%d"' % version_code, f.read())))
command = ["aapt", "package", "-f", "--auto-add-overlay", "--no-version-vectors", "-M", update_manifest,
           "-I", framework, "-F", apk]
subprocess.run(command + sources, check=True)
keystore = os.path.join(update_dir, "release.p12")
key = ["-keystore", keystore, "-storetype", "PKCS12", "-storepass", "kwicknfc"]
if not os.path.exists(keystore):
    subprocess.run(["keytool", "-genkeypair", "-alias", "release", "-keyalg", "RSA", "-keysize", "2048",
                    "-validity", "10000", "-dname", "CN=KwickNFC release"] + key, check=True, capture_output=True)
subprocess.run(["keytool", "-exportcert", "-rfc", "-alias", "release", "-file",
                os.path.join(update_dir, "release.pem")] + key, check=True, capture_output=True)
subprocess.run(["jarsigner", "-sigalg", "SHA256withRSA", "-digestalg", "SHA-256"] + key + [apk, "release"],
               check=True, capture_output=True)
with open(os.path.join(update_dir, "update.properties"), "w") as f:
    f.write("versionCode=%d\nversionName=%s\napk=%s\n" % (version_code, version_name, os.path.basename(apk)))
