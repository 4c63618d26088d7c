#!/usr/bin/env bash
# Builds Crystal Glow, puts its jar into <gameDir>/mods and starts the stand-in game with that game directory.
#   ./start.sh [--gameDir run] [--mods iris,vulkanmod,crystal_speed] [--size WxH] [--config field=value ...] [steps ...]
# The steps are listed by ./start.sh --help.
set -euo pipefail
cd "$(dirname "$0")"
export JAVA_HOME=${JAVA_HOME:-/usr/lib/jvm/temurin-25-jdk-amd64}
export MAVEN_OPTS="${MAVEN_OPTS:-} --sun-misc-unsafe-memory-access=allow"
game_dir=run
mods=""
args=()
while [[ $# -gt 0 ]]; do
    case $1 in
        --gameDir) game_dir=$2; shift 2 ;;
        --mods) mods=$2; shift 2 ;;
        *) args+=("$1"); shift ;;
    esac
done

mvn -B -q package -DskipTests dependency:build-classpath -Dmdep.outputFile=target/game.classpath
mkdir -p "$game_dir/mods"
rm -f "$game_dir"/mods/*.jar
cp crystalfx/target/crystalfx-*.jar "$game_dir/mods/"
for mod in ${mods//,/ }; do
    cp "stubs/${mod//_/-}"/target/*.jar "$game_dir/mods/"
done

classpath="stubs/game/target/game-1.0.0.jar:$(cat stubs/game/target/game.classpath)"
launch() {
    "$JAVA_HOME/bin/java" -cp "$classpath" net.fabricmc.loader.impl.launch.knot.KnotClient --gameDir "$game_dir" "$@"
}
# --config edits build on the mod's own file, so a first start writes it with the defaults.
if [[ " ${args[*]-} " == *" --config "* && ! -f "$game_dir/config/crystal_fx.json" ]]; then
    launch > /dev/null
fi
launch ${args[@]+"${args[@]}"}
