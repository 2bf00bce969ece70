#!/usr/bin/env python3
"""Builds the plug-in, assembles an Eclipse IDE from the bundles that Maven Central serves, and
starts it with the plug-in (bundle velbevo) installed, in the current DISPLAY.

  python3 eclipse.py start [WORKSPACE]  the IDE workbench on WORKSPACE (default: ./workspace)
  python3 eclipse.py test               every test, inside that Eclipse, on a new workspace;
                                        prints "N passed, N failed" and exits 1 on a failure

stubs/bin (the Windows cmd stand-in) comes first on the PATH, and the plug-in's preferences are
preset to this checkout's tool chain stand-ins and help folder.
"""
import os, re, subprocess, sys, tempfile, zipfile

HERE = os.path.dirname(os.path.abspath(__file__))
TARGET = os.path.join(HERE, 'target')
# Jars on Central that are not OSGi bundles, and the symbolic names that the workbench asks for.
WRAP = {'batik-css': 'org.apache.batik.css', 'batik-util': 'org.apache.batik.util',
        'batik-i18n': 'org.apache.batik.i18n', 'batik-constants': 'org.apache.batik.constants',
        'xmlgraphics-commons': 'org.apache.xmlgraphics', 'xml-apis-ext': 'org.w3c.css.sac',
        'commons-logging': 'org.apache.commons.logging', 'commons-jxpath': 'org.apache.commons.jxpath',
        'junit': 'org.junit', 'hamcrest-core': 'org.hamcrest.core'}
SKIP = ('batik-shared-resources', 'osgi.annotation', 'org.eclipse.osgi', 'org.eclipse.equinox.launcher')
START = {'org.apache.felix.scr': '@2:start', 'org.eclipse.equinox.common': '@2:start',
         'org.eclipse.equinox.event': '@2:start', 'org.eclipse.core.runtime': '@start'}


def fold(line):
    """A manifest line cut into 72-byte pieces."""
    parts = [line[:72]]
    line = line[72:]
    while line:
        parts.append(' ' + line[:71])
        line = line[71:]
    return '\n'.join(parts) + '\n'


def wrap(src, dst, name, version):
    """Copies the jar src to dst as bundle name, exporting its packages, without signatures."""
    version = '.'.join(str(int(n)) for n in re.findall(r'\d+', version)[:3])
    packages = set()
    with zipfile.ZipFile(src) as zin, zipfile.ZipFile(dst, 'w', zipfile.ZIP_DEFLATED) as zout:
        for item in zin.infolist():
            if item.filename.startswith('META-INF/') and re.search(r'(MANIFEST\.MF|\.SF|\.RSA|\.DSA)$', item.filename):
                continue
            if item.filename.endswith('.class') and '/' in item.filename:
                packages.add(item.filename.rsplit('/', 1)[0].replace('/', '.'))
            zout.writestr(item, zin.read(item))
        exports = ','.join('%s;version="%s"' % (p, version) for p in sorted(packages))
        zout.writestr('META-INF/MANIFEST.MF', 'Manifest-Version: 1.0\nBundle-ManifestVersion: 2\n'
                      + fold('Bundle-SymbolicName: ' + name) + 'Bundle-Version: %s\n' % version
                      + fold('Export-Package: ' + exports) + 'DynamicImport-Package: *\n')


def assemble(area, tests):
    """Builds with Maven and writes area/configuration/config.ini; returns the launcher and
    framework jars."""
    subprocess.run(['mvn', '-q', '-B', 'package'], cwd=HERE, check=True)
    plugins = os.path.join(area, 'plugins')
    os.makedirs(plugins, exist_ok=True)
    bundles = ['reference:file:' + os.path.join(TARGET, 'velbevo-1.0.0.jar')]
    if tests:
        bundles.append('reference:file:' + os.path.join(TARGET, 'velbevo-1.0.0-tests.jar'))
    framework = launcher = None
    for jar in sorted(os.listdir(os.path.join(TARGET, 'plugins'))):
        artifact, version = re.match(r'(.*?)-(\d.*)\.jar$', jar).groups()
        path = os.path.join(TARGET, 'plugins', jar)
        if artifact == 'org.eclipse.osgi':
            framework = path
        elif artifact == 'org.eclipse.equinox.launcher':
            launcher = path
        if artifact in SKIP or (artifact in ('junit', 'hamcrest-core') and not tests):
            continue
        if artifact in WRAP:
            wrapped = os.path.join(plugins, jar)
            if not os.path.exists(wrapped):
                wrap(path, wrapped, WRAP[artifact], version)
            path = wrapped
        bundles.append('reference:file:' + path + START.get(artifact, ''))
    config = os.path.join(area, 'configuration')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'config.ini'), 'w') as f:
        f.write('osgi.bundles=' + ','.join(bundles) + '\n'
                'osgi.bundles.defaultStartLevel=4\n'
                'eclipse.application=org.eclipse.ui.ide.workbench\n'
                'osgi.framework=file:' + framework + '\n')
    with open(os.path.join(area, 'preferences.ini'), 'w') as f:
        f.write('velbevo/jarcPathPref=%s\nvelbevo/gccPathPref=%s\nvelbevo/jarcHelpDir=%s\n' % (
            os.path.join(HERE, 'stubs', 'jarc'), os.path.join(HERE, 'stubs', 'mingw', 'bin'),
            os.path.join(HERE, 'src', 'main', 'help')))
    return launcher, framework


def run(area, workspace, tests, timeout=None):
    launcher, framework = assemble(area, tests)
    env = dict(os.environ, PATH=os.path.join(HERE, 'stubs', 'bin') + os.pathsep + os.environ['PATH'])
    command = ['java', '-jar', launcher, '-install', area, '-framework', 'file:' + framework,
               '-configuration', 'file:' + os.path.join(area, 'configuration') + '/', '-clean',
               '-data', workspace, '-consoleLog',
               '-pluginCustomization', os.path.join(area, 'preferences.ini')]
    return subprocess.run(command, env=env, timeout=timeout).returncode


if __name__ == '__main__':
    if len(sys.argv) > 1 and sys.argv[1] == 'start':
        workspace = sys.argv[2] if len(sys.argv) > 2 else os.path.join(HERE, 'workspace')
        sys.exit(run(os.path.join(TARGET, 'eclipse'), os.path.abspath(workspace), False))
    elif len(sys.argv) > 1 and sys.argv[1] == 'test':
        sys.exit(run(os.path.join(TARGET, 'eclipse-test'), tempfile.mkdtemp(prefix='jarc-test-'), True, 1800))
    else:
        sys.exit(__doc__)
