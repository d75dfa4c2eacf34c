#!/bin/sh
# Builds the plug-in and the stand-in bundle, assembles the Eclipse 4.32 IDE workbench from the pinned Maven
# Central bundles of host/pom.xml together with both, and starts it on $DISPLAY.
# usage: DISPLAY=:99 sh host/run.sh [eclipse args]   (workspace: $WS, default host/workspace)
set -e
H=$(cd "$(dirname "$0")" && pwd); R=$(dirname "$H")
mvn -B -q -f "$R/pom.xml" -DskipTests install
rm -rf "$H/m2jars"
mvn -B -q -f "$H/pom.xml" dependency:copy-dependencies -DincludeScope=runtime -DoutputDirectory="$H/m2jars"
python3 "$H/assemble.py" "$R/stubs/target/dsfswv-stubs-1.0.0.jar" "$R/target/com.fenvavio.dsfswv-1.0.0.jar"
# com.fenvavio.installHome: the folder holding bin/hoststring (the stand-in host strings tool)
exec java -Xmx1g -Dcom.fenvavio.installHome="$R/stubs" -jar "$H"/plugins/org.eclipse.equinox.launcher_*.jar \
  -configuration "$H/configuration" -data "${WS:-$H/workspace}" -clean -consoleLog -nosplash "$@"
