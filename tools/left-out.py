#!/usr/bin/env python3
"""Reads the README's section "Left out of the build" (one line a path or glob, then why) and
   copy BASEDIR DEST: copies src/main/java minus those paths to DEST (the compilers read DEST);
   list BASEDIR: prints the left-out files."""
import fnmatch, os, re, shutil, sys

def patterns(base):
    text = open(os.path.join(base, 'README.md'), encoding='utf-8').read()
    m = re.search(r'^## Left out of the build\n(.*?)(?=^## |\Z)', text, re.S | re.M)
    return [p for p in re.findall(r'^- `([^`]+)`', m.group(1) if m else '', re.M)]

def left_out(base):
    pats = patterns(base)
    root = os.path.join(base, 'src/main/java')
    for d, _, fs in os.walk(root):
        for f in fs:
            rel = os.path.relpath(os.path.join(d, f), base)
            yield rel, any(fnmatch.fnmatchcase(rel, p) for p in pats)

cmd, base = sys.argv[1], sys.argv[2]
if cmd == 'list':
    for rel, out in sorted(left_out(base)):
        if out: print(rel)
else:
    dest = sys.argv[3]
    shutil.rmtree(dest, ignore_errors=True)
    n = m = 0
    for rel, out in left_out(base):
        if out: m += 1; continue
        target = os.path.join(dest, os.path.relpath(rel, 'src/main/java'))
        os.makedirs(os.path.dirname(target), exist_ok=True)
        shutil.copy2(os.path.join(base, rel), target); n += 1
    print(f'left-out: {n} files into the build, {m} left out')
