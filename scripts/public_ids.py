#!/usr/bin/env python3
"""Prints a res/values/public.xml that pins the resource ids recorded in the first commit's
R$<type>.java files (and com/eldenia/cs/R.java) for the resources that the given res folders
define. Usage: public_ids.py <java source root> <res folder>..."""
import os, re, sys

java, res_dirs = sys.argv[1], sys.argv[2:]
recorded = {}
for folder, _, files in os.walk(java):
	for name in files:
		kind = re.match(r'R\$(\w+)\.java$', name)
		if not kind and not (name == 'R.java' and folder.endswith('com/eldenia/cs')):
			continue
		current = kind.group(1) if kind else None
		for line in open(os.path.join(folder, name), encoding='utf-8'):
			nested = re.search(r'class (\w+)\s*\{', line)
			if nested and not kind:
				current = nested.group(1)
			field = re.search(r'(?:static final|final static) int (\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)', line)
			if field:
				recorded[(current, field.group(1))] = int(field.group(2), 0)

defined = set()
for res in res_dirs:
	for folder, _, files in os.walk(res):
		kind = os.path.basename(folder).split('-')[0]
		for name in files:
			if kind != 'values':
				defined.add((kind, name.split('.')[0]))
			if name.endswith('.xml'):
				text = open(os.path.join(folder, name), encoding='utf-8', errors='replace').read()
				defined.update(('id', n) for n in re.findall(r'@\+id/(\w+)', text))
				if kind == 'values':
					for item in re.findall(r'<item\b[^>]*>', text):
						t, n = re.search(r'type="(\w+)"', item), re.search(r'name="(\w+)"', item)
						if t and n:
							defined.add((t.group(1), n.group(1)))
					defined.update((t, n) for t, n in re.findall(r'<(color|string|dimen|bool|integer|array|string-array|style)\s+name="(\w+)"', text))

print('<?xml version="1.0" encoding="utf-8"?>\n<resources>')
for (kind, name), value in sorted(recorded.items(), key=lambda e: e[1]):
	if (kind, name) in defined:
		print('\t<public type="%s" name="%s" id="0x%08x"/>' % (kind, name, value))
print('</resources>')
