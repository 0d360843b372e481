#!/usr/bin/env python3
"""Writes src/main/res/values/public.xml and ids.xml from the resources under src/main/res.

Each resource that res/ defines is pinned to the id that the committed R.java files give it, so that the
code compiled against those R classes finds it in the package that aapt builds. ids.xml declares every
view id that a layout or menu names. Run it after adding or removing a resource:
    python3 tools/pin-resources.py
"""
import os, re, sys

ROOT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..')
RES = os.path.join(ROOT, 'src/main/res')
R_FILES = ['src/main/java/com/alvotro/vcloud/R.java', 'src/main/java/com/rentedor/R.java']
VALUE_TAGS = {'string': 'string', 'color': 'color', 'dimen': 'dimen', 'style': 'style', 'array': 'array',
              'string-array': 'array', 'integer-array': 'array', 'integer': 'integer', 'bool': 'bool',
              'attr': 'attr', 'plurals': 'plurals', 'fraction': 'fraction'}
GENERATED = ('public.xml', 'ids.xml')

ids = {}
for rf in R_FILES:
    text = open(os.path.join(ROOT, rf), encoding='utf-8').read()
    for cls, body in re.findall(r'public static final class (\w+) \{(.*?)\n    \}', text, re.S):
        if cls == 'styleable':
            continue
        for name, val in re.findall(r'public static final int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+);', body):
            ids.setdefault((cls, name), int(val, 0))

defined, view_ids, xml_names = set(), set(), {}
for d in sorted(os.listdir(RES)):
    path = os.path.join(RES, d)
    kind = d.split('-')[0]
    for f in sorted(os.listdir(path)):
        full = os.path.join(path, f)
        if kind == 'values':
            if f in GENERATED:
                continue
            text = open(full, encoding='utf-8').read()
            for tag, name in re.findall(r'<(string-array|integer-array|[a-z]+)\s+[^>]*?name="([^"]+)"', text):
                if tag in VALUE_TAGS and ':' not in name:
                    key = (VALUE_TAGS[tag], name.replace('.', '_'))
                    defined.add(key)
                    xml_names[key] = name
            for item in re.findall(r'<item\s[^>]*>', text):
                typ, name = re.search(r'type="(\w+)"', item), re.search(r'name="([^"]+)"', item)
                if typ and name:
                    defined.add((typ.group(1), name.group(1)))
        else:
            defined.add((kind, f.split('.')[0]))
            if f.endswith('.xml'):
                view_ids.update(re.findall(r'@\+id/(\w+)', open(full, encoding='utf-8').read()))
view_ids -= {n for t, n in defined if t == 'id'}
for name in view_ids:
    defined.add(('id', name))

missing = sorted(k for k in defined if k not in ids)
for typ, name in missing:
    print('not in R.java, left unpinned: %s/%s' % (typ, name), file=sys.stderr)

rows = sorted((ids[k], k) for k in defined if k in ids)
with open(os.path.join(RES, 'values/public.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/pin-resources.py: each resource at its R.java value. -->\n<resources>\n')
    for val, (typ, name) in rows:
        xml_name = xml_names.get((typ, name), name)
        out.write('    <public type="%s" name="%s" id="0x%08x"/>\n' % (typ, xml_name, val))
    out.write('</resources>\n')
with open(os.path.join(RES, 'values/ids.xml'), 'w', encoding='utf-8') as out:
    out.write('<?xml version="1.0" encoding="utf-8"?>\n<!-- Written by tools/pin-resources.py: the view ids that layouts name. -->\n<resources>\n')
    for name in sorted(n for n in view_ids if ('id', n) in ids):
        out.write('    <item type="id" name="%s"/>\n' % name)
    out.write('</resources>\n')
