// Stand-in for Epic Fight's OpenMatrix4f: a joint matrix of an armature pose.
package yesman.epicfight.api.utils.math;

public class OpenMatrix4f {
}
