#!/usr/bin/env python3
"""Writes a small solid placeholder PNG for every drawable that the code or the resources name
and that res/ does not hold yet. Run from the project root; the PNGs are committed."""
import os, re, struct, zlib, hashlib, glob

RES = "src/main/res"
names = set()
for root in ("src/main/java", RES, "src/main/AndroidManifest.xml"):
    files = [root] if os.path.isfile(root) else glob.glob(root + "/**/*.*", recursive=True)
    for f in files:
        if f.endswith((".java", ".xml")):
            text = open(f, encoding="utf-8", errors="replace").read()
            names.update(re.findall(r"\bR\.drawable\.(\w+)", text))
            names.update(re.findall(r"@drawable/(\w+)", text))
have = {os.path.splitext(os.path.basename(p))[0] for p in glob.glob(RES + "/drawable*/*")}

def png(path, rgb, size=24):
    raw = b"".join(b"\0" + bytes(rgb + (255,)) * size for _ in range(size))
    chunk = lambda t, d: struct.pack(">I", len(d)) + t + d + struct.pack(">I", zlib.crc32(t + d) & 0xffffffff)
    data = (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", size, size, 8, 6, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(raw)) + chunk(b"IEND", b""))
    open(path, "wb").write(data)

def colour(name):
    # Selected / pressed states are bright, plain ones darker, so states and items differ.
    h = hashlib.md5(name.encode()).digest()
    bright = re.search(r"(select|press|active|_on\b|_on_|checked|focus)", name)
    base = 150 if bright else 40
    return tuple(base + b % 100 for b in h[:3])

os.makedirs(RES + "/drawable", exist_ok=True)
for n in sorted(names - have):
    png(f"{RES}/drawable/{n}.png", colour(n))
print(len(names - have), "placeholders written")
