#!/usr/bin/env python3
# Writes src/main/res/values/public.xml and ids.xml so that every resource res/ defines keeps
# the id the committed R.java gives it. Run it after adding or removing a resource.
import os, re, sys
root = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
res = os.path.join(root, 'src/main/res')
rjava = open(os.path.join(root, 'src/main/java/com/syrirex/ramaindonesiashinta/R.java')).read()
ids = {}
for block in re.finditer(r'class (\w+) \{(.*?)private \1\(\)', rjava, re.S):
    for name, value in re.findall(r'int (\w+)=(0x[0-9a-f]+);', block.group(2)):
        ids.setdefault(block.group(1), {})[name] = value
defined, plus_ids = set(), set()
for d in sorted(os.listdir(res)):
    kind = d.split('-')[0]
    for f in sorted(os.listdir(os.path.join(res, d))):
        if f in ('public.xml', 'ids.xml'):
            continue
        text = open(os.path.join(res, d, f), errors='ignore').read() if f.endswith('.xml') else ''
        plus_ids.update(re.findall(r'@\+id/(\w+)', text))
        if kind == 'anim':  # reached through the attrs of values/anim.xml
            continue
        if kind != 'values':
            defined.add((kind, f.split('.')[0]))
            continue
        for tag, name in re.findall(r'<(string-array|integer-array|array|string|color|dimen|style|item type="id"|item type="attr"|bool|integer|plurals)\s[^>]*?name="([\w.]+)"', text):
            tag_kind = {'string-array': 'array', 'integer-array': 'array', 'item type="id"': 'id', 'item type="attr"': 'attr'}.get(tag, tag)
            defined.add((tag_kind, name))
missing = sorted(n for n in plus_ids if n in ids.get('id', {}))
with open(os.path.join(res, 'values/ids.xml'), 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    out.writelines('    <item type="id" name="%s"/>\n' % n for n in missing)
    out.write('</resources>\n')
defined.update(('id', n) for n in missing)
lines, unknown = [], []
for kind, name in sorted(defined):
    # an attr stands in for an anim of R.java (see values/anim.xml)
    value = ids.get('anim' if kind == 'attr' else kind, {}).get(name.replace('.', '_'))
    if value:
        lines.append('    <public type="%s" name="%s" id="%s"/>\n' % (kind, name, value))
    else:
        unknown.append(kind + '/' + name)
with open(os.path.join(res, 'values/public.xml'), 'w') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<resources>\n')
    out.writelines(lines)
    out.write('</resources>\n')
if unknown:
    print('not in R.java (not pinned):', ' '.join(unknown))
