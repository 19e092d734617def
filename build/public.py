"""Rewrites src/main/res/values/public.xml and ids.xml from the committed R.java: every resource that the
app's res/ or a library (as the last build's target/R-generated.java lists them, one table holds both)
defines and R.java names is pinned to R.java's id; pinned ids are declared in ids.xml too (aapt v1 doesn't
see @+id from layouts when it checks public.xml). Run it after adding resources, then build again."""
import glob, os, re

RES = 'src/main/res'

def fields(path):
    out, cls = {}, None
    for line in open(path):
        m = re.search(r'class (\w+)', line)
        if m:
            cls = m.group(1)
        m = re.search(r'int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', line)
        if m and cls != 'styleable':
            out[(cls, m.group(1))] = int(m.group(2), 0)
    return out

r = fields('src/main/java/com/raltetia/sectormentor/R.java')
present = set(fields('target/R-generated.java')) if os.path.exists('target/R-generated.java') else set()
real = {}  # R field name -> resource name, for names with dots
for path in glob.glob(RES + '/*/*') + glob.glob('target/aars/*/res/values*/*.xml'):
    folder, name = os.path.basename(os.path.dirname(path)).split('-')[0], os.path.basename(path)
    if name in ('public.xml', 'ids.xml') or path.endswith(('.png', '.jpg', '.webp', '.ttf', '.otf')):
        if not path.endswith('.xml'):
            present.add((folder, name.split('.')[0]))
        continue
    text = open(path, encoding='utf-8').read()
    if folder == 'values':
        for tag, n in re.findall(r'<(\w+(?:-array)?)\s+name="([^"]+)"', text):
            real[n.replace('.', '_')] = n
            if path.startswith(RES):
                present.add(({'string-array': 'array', 'integer-array': 'array'}.get(tag, tag), n.replace('.', '_')))
        if path.startswith(RES):
            for a, b in re.findall(r'<item\s+(?:name|type)="([^"]+)"\s+(?:name|type)="([^"]+)"', text):
                t, n = (b, a) if 'name="' + a in text else (a, b)
                present.add((t, n))
    elif path.startswith(RES):
        present.add((folder, name.split('.')[0]))
        present.update(('id', i) for i in re.findall(r'"@\+id/(\w+)"', text))

pins = sorted((r[k], k[0], real.get(k[1], k[1]) if k[0] == 'style' else k[1]) for k in present if k in r)
with open(RES + '/values/ids.xml', 'w') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    f.writelines(f'    <item type="id" name="{n}" />\n' for v, t, n in pins if t == 'id')
    f.write('</resources>\n')
with open(RES + '/values/public.xml', 'w') as f:
    f.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- The ids of the committed R.java; written by build/public.py. -->\n<resources>\n')
    f.writelines(f'    <public type="{t}" name="{n}" id="{hex(v)}" />\n' for v, t, n in pins)
    f.write('</resources>\n')
