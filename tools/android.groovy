// Puts the Android libraries on Maven's class path and builds the resources.
// 1. Collects the graph of the libraries named in <android.libraries>, keeping the highest version
//    that any POM (or <android.pins>) asks for, as Gradle does.
// 2. Fetches each as a jar, or as an AAR where no jar is served; an AAR's classes.jar and libs/*.jar
//    go on the compile class path, its res/ and package go to aapt.
// 3. Runs aapt over src/main/res and every AAR's res/, compiles the R classes it writes, and writes
//    the test config that Robolectric reads (manifest, resource APK, package).
import org.eclipse.aether.RepositorySystem
import org.eclipse.aether.artifact.DefaultArtifact as AetherArtifact
import org.eclipse.aether.resolution.ArtifactDescriptorRequest
import org.eclipse.aether.resolution.ArtifactRequest
import org.apache.maven.artifact.versioning.ComparableVersion
import org.apache.maven.artifact.DefaultArtifact
import org.apache.maven.artifact.handler.DefaultArtifactHandler
import java.util.zip.ZipFile

def system = session.container.lookup(RepositorySystem)
def repoSession = session.repositorySession
def repos = project.remoteProjectRepositories
def target = new File(project.build.directory)
def basedir = project.basedir

def setting = { String name -> session.userProperties[name] ?: project.properties[name] }
def words = { String s -> (s ?: '').split(/\s+/).findAll { it } }
def plain = { String v -> v.replaceAll(/[\[\]\(\)]/, '').split(',')[0].trim() }
def newer = { String a, String b -> b == null || new ComparableVersion(a) > new ComparableVersion(b) }

def pins = [:]
words(project.properties['android.pins']).each { def p = it.split(':'); pins[p[0] + ':' + p[1]] = p[2] }
def pinOf = { String g, String a -> pins[g + ':' + a] ?: pins[g + ':*'] }
// What Maven itself already puts on the class path is left to Maven.
def mavenOwned = project.artifacts.collect { it.groupId + ':' + it.artifactId } as Set
def chosen = [:]          // group:artifact -> version
def constraints = [:]     // group:artifact -> version from dependencyManagement
def queue = []
def want = { String g, String a, String v ->
    def key = g + ':' + a
    if (key in mavenOwned || !v) return
    v = plain(v)
    [pinOf(g, a), constraints[key]].each { if (it && newer(it, v)) v = it }
    if (pinOf(g, a)) v = pinOf(g, a)
    if (newer(v, chosen[key])) { chosen[key] = v; queue << [g, a, v] }
}
words(project.properties['android.libraries']).each { def p = it.split(':'); want(p[0], p[1], p[2]) }
while (queue) {
    def (g, a, v) = queue.remove(0)
    if (chosen[g + ':' + a] != v) continue
    def result = system.readArtifactDescriptor(repoSession,
            new ArtifactDescriptorRequest(new AetherArtifact(g, a, 'pom', v), repos, null))
    result.managedDependencies.each { d ->
        def key = d.artifact.groupId + ':' + d.artifact.artifactId
        def cv = plain(d.artifact.version)
        if (newer(cv, constraints[key])) constraints[key] = cv
        if (chosen.containsKey(key)) want(d.artifact.groupId, d.artifact.artifactId, cv)
    }
    result.dependencies.findAll { !it.optional && it.scope in ['compile', 'runtime', ''] }.each { d ->
        want(d.artifact.groupId, d.artifact.artifactId, d.artifact.version)
    }
}

def extracted = new File(target, 'android-libs')
def aarRes = []
def aarPackages = [] as Set
def classPath = []
def fetch = { String g, String a, String v, String ext ->
    try {
        system.resolveArtifact(repoSession, new ArtifactRequest(new AetherArtifact(g, a, ext, v), repos, null)).artifact.file
    } catch (Exception ignored) { null }
}
def unpackAar = { File aar, String name ->
    def dir = new File(extracted, name)
    if (!new File(dir, '.done').exists()) {
        dir.deleteDir(); dir.mkdirs()
        new ZipFile(aar).withCloseable { zip ->
            zip.entries().findAll { !it.directory }.each { e ->
                def out = new File(dir, e.name); out.parentFile.mkdirs()
                out.bytes = zip.getInputStream(e).bytes
                // aapt 10 reads aapt2's <id name=".."/> only as <item type="id" .../>, and knows no android:lStar.
                if (e.name.startsWith('res/values') && e.name.endsWith('.xml')) {
                    out.text = out.text.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
                            .replaceAll(/\s*<attr name="android:lStar"\s*\/>/, '')
                }
            }
        }
        new File(dir, '.done').text = ''
    }
    def jars = []
    if (new File(dir, 'classes.jar').exists()) jars << new File(dir, 'classes.jar')
    def libs = new File(dir, 'libs')
    if (libs.directory) libs.eachFileMatch(~/.*\.jar/) { jars << it }
    def res = new File(dir, 'res')
    if (res.directory && res.list()) aarRes << res
    def manifest = new File(dir, 'AndroidManifest.xml')
    if (manifest.exists()) {
        def m = manifest.text =~ /package="([^"]+)"/
        if (m.find()) aarPackages << m.group(1)
    }
    jars
}
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true
def addToClassPath = { String g, String a, String v, File file, String scope ->
    def art = new DefaultArtifact(g, a, v, scope, 'jar', file.name == 'classes.jar' ? null : file.name - '.jar', jarHandler)
    art.file = file
    art.resolved = true
    classPath << art
}
chosen.each { key, v ->
    def (g, a) = key.split(':')
    def aar = fetch(g, a, v, 'aar')
    if (aar) {
        unpackAar(aar, "$g-$a-$v").each { addToClassPath(g, a, v, it, 'compile') }
    } else {
        def jar = fetch(g, a, v, 'jar')
        if (jar) addToClassPath(g, a, v, jar, 'compile')
    }
}
// AARs that Maven resolved itself (Robolectric's androidx.test ones) are not on its class path either.
project.artifacts.findAll { it.type == 'aar' && it.file }.each { art ->
    unpackAar(art.file, "${art.groupId}-${art.artifactId}-${art.version}").each {
        addToClassPath(art.groupId, art.artifactId, art.version, it, art.scope)
    }
}

// Resources: aapt over the app's res/ and every AAR's res/.
def gen = new File(target, 'generated-sources/r')
def rClasses = new File(target, 'r-classes')
def apk = new File(target, 'resources.ap_')
def manifest = new File(basedir, 'src/main/AndroidManifest.xml')
def appRes = new File(basedir, 'src/main/res')
if (manifest.exists()) {
    // aapt 10 knows the attributes of API 29: give it a copy without the newer ones.
    def aaptManifest = new File(target, 'aapt/AndroidManifest.xml')
    aaptManifest.parentFile.mkdirs()
    aaptManifest.text = manifest.text
            .replaceAll(/\s+android:(dataExtractionRules|enableOnBackInvokedCallback|localeConfig|foregroundServiceType)="[^"]*"/, '')
    gen.deleteDir(); gen.mkdirs()
    def packages = (words(project.properties['android.packages'].replace(':', ' ')) + aarPackages).unique()
    def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
               '-M', aaptManifest.path, '-I', '/usr/share/android-framework-res/framework-res.apk',
               '-J', gen.path, '-F', apk.path, '--extra-packages', packages.join(':'), '-S', appRes.path]
    aarRes.each { cmd += ['-S', it.path] }
    def assets = new File(basedir, 'src/main/assets')
    if (assets.directory) cmd += ['-A', assets.path]
    def proc = cmd.execute()
    def err = new StringBuffer()
    proc.consumeProcessOutput(new StringBuffer(), err)
    if (proc.waitFor() != 0) throw new IllegalStateException("aapt failed:\n" + err)
    // androidx.core's colour-state-list inflater reads ColorStateListItem_android_lStar (dropped above).
    gen.eachFileRecurse { f ->
        if (f.name == 'R.java' && f.text.contains('ColorStateListItem_lStar')) {
            def idx = (f.text =~ /int ColorStateListItem_lStar\s*=\s*(\d+);/)
            if (idx.find()) f.text = f.text.replaceFirst(/(public static final int ColorStateListItem_lStar\s*=)/,
                    "public static final int ColorStateListItem_android_lStar = ${idx.group(1)};\n        \$1")
        }
    }
    rClasses.deleteDir(); rClasses.mkdirs()
    def sources = []
    gen.eachFileRecurse { if (it.name.endsWith('.java')) sources << it.path }
    def javac = javax.tools.ToolProvider.systemJavaCompiler
    if (javac.run(null, null, null, ['-nowarn', '--release', '17', '-d', rClasses.path] + sources as String[]) != 0) {
        throw new IllegalStateException('R classes did not compile')
    }
    addToClassPath('com.obtalio', 'r-classes', project.version, rClasses, 'compile')
    def config = new File(target, 'test-classes/com/android/tools/test_config.properties')
    config.parentFile.mkdirs()
    config.text = "android_merged_manifest=${manifest.path}\nandroid_resource_apk=${apk.path}\n" +
            "android_custom_package=com.obtalio.children\n"
}

// Stand-ins for outside code that no registry serves (stubs/) are compiled with the app.
words(setting('build.extraRoots')).each {
    def dir = new File(it).absolute ? new File(it) : new File(basedir, it)
    if (dir.directory) project.addCompileSourceRoot(dir.path)
}

def all = new LinkedHashSet(project.resolvedArtifacts ?: project.artifacts)
all.addAll(classPath)
project.resolvedArtifacts = all
log.info("Android libraries: ${chosen.size()} artifacts, ${classPath.size()} class path entries")
