"""Fails when a resource that the project writes has another id than the committed R.java gives it."""
import re, sys

def ids(path):
    out, cls = {}, None
    for line in open(path):
        m = re.search(r'class (\w+)', line)
        if m:
            cls = m.group(1)
            continue
        m = re.search(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', line)
        if m and cls != 'styleable':
            out[(cls, m.group(1))] = int(m.group(2), 0)
    return out

committed, built = ids(sys.argv[1]), ids(sys.argv[2])
bad = [f'R.{c}.{n}: committed {hex(v)}, built {hex(built[(c, n)])}'
       for (c, n), v in committed.items() if (c, n) in built and built[(c, n)] != v]
if bad:
    sys.exit('Resource ids differ from R.java (pin them in res/values/public.xml):\n  ' + '\n  '.join(bad))
