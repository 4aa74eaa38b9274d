#!/usr/bin/env python3
"""Adds to build/excluded.txt every source file that fails to compile, until `mvn compile` passes; then the
same for tests (build/excluded-tests.txt) with `mvn test-compile`. Entries whose reason starts with
'keep out:' are kept by hand. Usage: python3 build/fixpoint.py [--retry]
(--retry: first take every other file off the lists, to find what now compiles). Runs Maven offline (-o)."""
import re, subprocess, sys, os, time, urllib.parse
root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
os.chdir(root)
lst = 'build/excluded.txt'
def read(lst=lst):
    d = {}
    for l in open(lst, encoding='utf-8'):
        l = l.rstrip('\n')
        if not l.strip() or l.startswith('#'): continue
        p, _, why = l.partition('#')
        d[p.strip()] = why.strip()
    return d
def write(d, lst=lst):
    head = [l for l in open(lst, encoding='utf-8') if l.startswith('#')]
    with open(lst, 'w', encoding='utf-8') as f:
        f.writelines(head)
        for p in sorted(d):
            f.write(f'{p}  # {d[p]}\n' if d[p] else p + '\n')
if '--retry' in sys.argv:
    keep = {p: w for p, w in read().items() if w.startswith('keep out:')}
    write(keep)
kt = re.compile(r'^\[ERROR\] file://%s/target/sources/(\S+?):(\d+):(\d+) (.*)$' % root)
jv = re.compile(r'^\[ERROR\] %s/target/sources/(\S+?):\[(\d+),(\d+)\] (.*)$' % root)
it = 0
while True:
    it += 1
    t = time.time()
    r = subprocess.run(['mvn', '-B', '-o', 'compile'], capture_output=True, text=True, errors='replace')
    out = r.stdout.splitlines()
    os.makedirs('target', exist_ok=True)
    open(f'target/fixpoint-{it}.log', 'w').write(r.stdout)
    errs = {}
    for i, l in enumerate(out):
        m = kt.match(l) or jv.match(l)
        if m:
            f, msg = urllib.parse.unquote(m.group(1)), m.group(4).strip()
            if jv.match(l) and i + 1 < len(out) and 'symbol:' in out[i + 1]:
                msg += ' (' + out[i + 1].split('symbol:')[1].strip() + ')'
            errs.setdefault(f, msg[:150])
    d = read()
    print(f'iteration {it}: rc={r.returncode} {len(errs)} failing files, {int(time.time()-t)}s', flush=True)
    if r.returncode == 0:
        break
    if not errs:
        print('\n'.join(out[-60:])); sys.exit(1)
    stub = [f for f in errs if not os.path.exists('src/main/java/' + f)]
    if stub:
        print('errors outside src/main/java (stubs?):', stub); print('\n'.join(l for l in out if 'ERROR' in l and any(x in l for x in stub))[:5000]); sys.exit(1)
    for f, msg in errs.items():
        d[f] = msg.replace('#', '')
    write(d)

# then the tests: those that don't compile wait in build/excluded-tests.txt
tl = 'build/excluded-tests.txt'
if '--retry' in sys.argv:
    write({}, tl)
ktt = re.compile(r'^\[ERROR\] file://%s/target/test-sources/(\S+?):(\d+):(\d+) (.*)$' % root)
jvt = re.compile(r'^\[ERROR\] %s/target/test-sources/(\S+?):\[(\d+),(\d+)\] (.*)$' % root)
while True:
    r = subprocess.run(['mvn', '-B', '-o', 'test-compile'], capture_output=True, text=True, errors='replace')
    errs = {}
    for l in r.stdout.splitlines():
        m = ktt.match(l) or jvt.match(l)
        if m: errs.setdefault(urllib.parse.unquote(m.group(1)), m.group(4).strip()[:150].replace('#', ''))
    print(f'tests: rc={r.returncode} {len(errs)} failing test files', flush=True)
    if r.returncode == 0: break
    if not errs:
        print(r.stdout[-5000:]); sys.exit(1)
    d = read(tl); d.update(errs); write(d, tl)
