/*
 * Loads a wolf model and its keyframed clips from JSON resources, bakes each cube into textured
 * quads and draws the bone tree posed for a clip and time. bundle parses both files once into a
 * cache that a client reload listener discards. Drawing runs select, draw and bone in turn. While
 * walking the bones it records the totem grip matrix, which render reads afterwards to place and
 * draw the totem.
 */
package dev.minetia.unheroex.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.minetia.unheroex.DeathWolfTimeline;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterClientReloadListenersEvent;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/** Reads the exported Blockbench geometry and its keyframed animations. */
@EventBusSubscriber(modid="unheroex", bus=EventBusSubscriber.Bus.MOD, value=Dist.CLIENT)
public final class BlockbenchWolfModel {
    public static final ResourceLocation TEXTURE=rl("textures/entity/dead_wolf.png");
    private static final RenderType SURFACE=RenderType.entityTranslucent(TEXTURE);
    private static final RenderType EYES=RenderType.eyes(TEXTURE);
    private record Key(float time, Vector3f value) {}
    private record Face(Vector3f[] vertices, Vector3f normal, float[] uv, boolean emissive) {}
    private static final class Track { final List<Key> keys=new ArrayList<>();
        /**
         * Clamps to the first or last key outside the keyed range and otherwise interpolates
         * linearly; keys (0, 0) and (1, 10) give 2.5 at t=0.25. The 1.0E-5 floor avoids dividing
         * by zero when two keys share a time.
         */
        Vector3f at(float t){if(t<=keys.getFirst().time)return new Vector3f(keys.getFirst().value);
            for(int i=1;i<keys.size();i++){Key b=keys.get(i),a=keys.get(i-1);if(t<=b.time)return
                    new Vector3f(a.value).lerp(b.value,(t-a.time)/Math.max(1.0E-5F,b.time-a.time));}
            return new Vector3f(keys.getLast().value);} }
    private record Channels(Track rotation, Track position, Track scale) {}
    private record Clip(float length, boolean loop, Map<String,Channels> bones) {}
    private static final class Bone { final String name; final Vector3f pivot,rotation; final List<Face>faces=new ArrayList<>();
        final List<Bone>children=new ArrayList<>();
        Bone(JsonObject j){name=j.get("name").getAsString();pivot=vector(j.getAsJsonArray("pivot"));rotation=vector(j.getAsJsonArray("rotation"));} }
    private record Bundle(List<Bone>roots,Map<String,Clip>clips){}
    private static Bundle cached;
    /**
     * Cleared at the start of each draw and set when the Sujecion_Totem bone is drawn, so render
     * only sees the current frame's grip.
     */
    private Matrix4f totemGrip; private Vector3f totemPivot;

    private static ResourceLocation rl(String p){return ResourceLocation.fromNamespaceAndPath("unheroex",p);}
    /**
     * Dropping the cache makes the next bundle call reparse both files.
     */
    @SubscribeEvent public static void reload(RegisterClientReloadListenersEvent e){e.registerReloadListener((ResourceManagerReloadListener)m->cached=null);}
    private static JsonObject read(String path) throws IOException { try(var r=Minecraft.getInstance().getResourceManager().getResourceOrThrow(rl(path)).openAsReader())
        {return JsonParser.parseReader(r).getAsJsonObject();} }
    /**
     * Only the first geometry entry is read, and each bone must follow its parent because parents
     * are looked up by name as bones arrive. Clip names drop the animation.dead_wolf. prefix. Any
     * failure becomes an IllegalStateException and leaves the cache empty, so a later call
     * retries.
     */
    private static synchronized Bundle bundle(){if(cached!=null)return cached;try{JsonObject g=read("geo/dead_wolf.geo.json").getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
        JsonObject d=g.getAsJsonObject("description");float w=d.get("texture_width").getAsFloat(),h=d.get("texture_height").getAsFloat();
        Map<String,Bone>byName=new LinkedHashMap<>();List<Bone>roots=new ArrayList<>();for(JsonElement e:g.getAsJsonArray("bones")){JsonObject j=e.getAsJsonObject();Bone b=new Bone(j);byName.put(b.name,b);
            if(j.has("parent"))byName.get(j.get("parent").getAsString()).children.add(b);else roots.add(b);if(j.has("cubes"))for(JsonElement c:j.getAsJsonArray("cubes"))bake(b,c.getAsJsonObject(),w,h);}
        JsonObject ad=read("animations/dead_wolf.animation.json").getAsJsonObject("animations");Map<String,Clip>clips=new LinkedHashMap<>();for(var ea:ad.entrySet()){JsonObject a=ea.getValue().getAsJsonObject();
        Map<String,Channels>channels=new LinkedHashMap<>();for(var eb:a.getAsJsonObject("bones").entrySet()){JsonObject b=eb.getValue().getAsJsonObject();channels.put(eb.getKey(),new Channels(track(b.get("rotation")),track(b.get("position")),track(b.get("scale"))));}
            clips.put(ea.getKey().substring("animation.dead_wolf.".length()),new Clip(a.get("animation_length").getAsFloat(),a.get("loop").getAsBoolean(),channels));}
        return cached=new Bundle(roots,clips);}catch(IOException|RuntimeException e){throw new IllegalStateException("UN HEROE X: no se pudo leer el modelo o las animaciones de Dead_Wolf",e);}}
    /**
     * A bare array is a constant keyed at time 0; an object maps time strings in seconds to
     * values, sorted by time. An absent or empty channel gives null, which bone treats as
     * unanimated.
     */
    private static Track track(JsonElement e){if(e==null)return null;Track t=new Track();if(e.isJsonArray())t.keys.add(new Key(0,vector(e.getAsJsonArray())));else for(var en:e.getAsJsonObject().entrySet())t.keys.add(new Key(Float.parseFloat(en.getKey()),vector(en.getValue().getAsJsonArray())));t.keys.sort(Comparator.comparingDouble(Key::time));return t.keys.isEmpty()?null:t;}
    private static Vector3f vector(JsonArray a){return a==null?new Vector3f():new Vector3f(a.get(0).getAsFloat(),a.get(1).getAsFloat(),a.get(2).getAsFloat());}
    /**
     * Degrees become a quaternion applied in Z, Y, X order. bake rotates a cube's eight corners
     * about the cube pivot, then divides by 16 to turn pixels into blocks, so origin 0 and size 16
     * span one block.
     */
    private static Quaternionf rotation(Vector3f degrees){float d=(float)(Math.PI/180);return new Quaternionf().rotationZYX(degrees.z*d,degrees.y*d,degrees.x*d);}    private static void bake(Bone bone,JsonObject cube,float tw,float th){Vector3f min=vector(cube.getAsJsonArray("origin")),max=new Vector3f(min).add(vector(cube.getAsJsonArray("size")));Vector3f pivot=vector(cube.getAsJsonArray("pivot"));
        Matrix4f local=new Matrix4f().translate(pivot).rotate(rotation(vector(cube.getAsJsonArray("rotation")))).translate(new Vector3f(pivot).negate());Vector3f[]v={new Vector3f(min.x,min.y,min.z),new Vector3f(max.x,min.y,min.z),new Vector3f(max.x,max.y,min.z),new Vector3f(min.x,max.y,min.z),new Vector3f(min.x,min.y,max.z),new Vector3f(max.x,min.y,max.z),new Vector3f(max.x,max.y,max.z),new Vector3f(min.x,max.y,max.z)};for(Vector3f p:v)local.transformPosition(p).div(16);
        String[]faces={"north","east","south","west","up","down"};int[][]idx={{0,3,2,1},{1,2,6,5},{5,6,7,4},{4,7,3,0},{3,7,6,2},{4,0,1,5}};boolean emit=cube.has("unheroex_emissive")&&cube.get("unheroex_emissive").getAsBoolean();
        // Faces without a uv entry are skipped. UVs are divided by the texture size and given to
        // the corners as (u, v+sv), (u, v), (u+su, v), (u+su, v+sv), and the normal is the cross
        // product of the first two edges.
        for(int i=0;i<faces.length;i++){JsonObject uv=cube.getAsJsonObject("uv").getAsJsonObject(faces[i]);if(uv==null)continue;JsonArray a=uv.getAsJsonArray("uv"),sz=uv.getAsJsonArray("uv_size");float u=a.get(0).getAsFloat()/tw,su=sz.get(0).getAsFloat()/tw,v1=a.get(1).getAsFloat()/th,sv=sz.get(1).getAsFloat()/th;Vector3f[]q={v[idx[i][0]],v[idx[i][1]],v[idx[i][2]],v[idx[i][3]]};Vector3f n=new Vector3f(q[1]).sub(q[0]).cross(new Vector3f(q[2]).sub(q[0])).normalize();bone.faces.add(new Face(q,n,new float[]{u,v1+sv,u,v1,u+su,v1,u+su,v1+sv},emit));}}
    private record Selection(String name,float seconds){}
    /**
     * Demo repeats every 25.2 seconds: idle to 4, walk to 8.2, threat to 11.4, blink to 12,
     * capture to 24, then idle again; at 10 seconds it plays threat at 1.8. Unknown names fall
     * back to idle, and a non-looping clip past its end hands over to idle, so a 3 second clip
     * asked for at 5 seconds gives idle at 2.
     */
    private static Selection select(Bundle b,String name,float s){if(name.equals("demo")){float t=s%25.2F;if(t<4)return new Selection("idle",t);if(t<8.2F)return new Selection("walk",t-4);if(t<11.4F)return new Selection("threat",t-8.2F);if(t<12)return new Selection("blink",t-11.4F);if(t<24)return new Selection("capture",t-12);return new Selection("idle",t-24);}Clip clip=b.clips.getOrDefault(name,b.clips.get("idle"));if(!clip.loop&&s>clip.length)return new Selection("idle",s-clip.length);return new Selection(b.clips.containsKey(name)?name:"idle",s);}
    /**
     * Capture goes through the timeline path, starting the totem at (0, 1.3, -1.15) in the current
     * pose; other clips draw at full opacity.
     */
    public void renderPreview(PoseStack poses,MultiBufferSource.BufferSource out,int light,float ticks,String animation,boolean weapons,ItemStack totem){Bundle b=bundle();Selection sel=select(b,animation,Math.max(0,ticks/20));
        if(sel.name.equals("capture")){Vector3f anchor=poses.last().pose().transformPosition(new Vector3f(0,1.3F,-1.15F));render(poses,out,light,sel.seconds*20,anchor,totem,weapons);}
        else draw(b,poses,out,light,sel.name,sel.seconds,1,weapons);}
    public Vector3f render(PoseStack poses,MultiBufferSource.BufferSource out,int light,float ticks,Vector3f gamePoint,ItemStack totem){return render(poses,out,light,ticks,gamePoint,totem,true);}
    /**
     * Returns null when opacity is below 0.002, when no grip was recorded or when there is no
     * totem; otherwise it returns the totem position in the space the pose matrix maps into.
     */
    private Vector3f render(PoseStack poses,MultiBufferSource.BufferSource out,int light,float ticks,Vector3f gamePoint,ItemStack totem,boolean weapons){DeathWolfTimeline.Pose p=DeathWolfTimeline.at(ticks);if(p.opacity()<.002F)return null;
        draw(bundle(),poses,out,light,"capture",ticks/20,p.opacity(),weapons);
        // draw has popped back to the caller's pose, so localGrip is the grip relative to it.
        // Without a gamePoint the factor is 1 and the totem sits on the grip. Otherwise
        // transfer(ticks) moves it from gamePoint toward the grip, and the same factor blends the
        // rotation from none to the grip's.
        if(totemGrip!=null&&totem!=null&&!totem.isEmpty()){Matrix4f virtualGrip=new Matrix4f(totemGrip).translate(new Vector3f(totemPivot).div(16));Matrix4f localGrip=new Matrix4f(poses.last().pose()).invert().mul(virtualGrip);float lerp=gamePoint==null?1:DeathWolfTimeline.transfer(ticks);
            Vector3f worldGrip=virtualGrip.getTranslation(new Vector3f());if(gamePoint!=null)worldGrip.set(gamePoint).lerp(virtualGrip.getTranslation(new Vector3f()),lerp);
            Vector3f localGripTranslation=new Matrix4f(poses.last().pose()).invert().transformPosition(new Vector3f(worldGrip));poses.pushPose();try{poses.translate(localGripTranslation.x,localGripTranslation.y,localGripTranslation.z);poses.mulPose(new Quaternionf().slerp(localGrip.getUnnormalizedRotation(new Quaternionf()).normalize(),lerp));
            float s=.6F*DeathWolfTimeline.smooth(0,6,ticks);poses.scale(s,s,s);DeathWolfTotemRenderer.render(totem,poses,out,light,p.transform(),p.opacity());}finally{poses.popPose();}return worldGrip;}
        return null;}
    /**
     * Looping clips wrap time with the modulo, and others hold their final frame. The model shifts
     * 0.5 pixel on x and -3.5 on z before the roots are walked.
     */
    private void draw(Bundle bundle,PoseStack poses,MultiBufferSource.BufferSource out,int light,String name,float seconds,float opacity,boolean weapons){Clip clip=bundle.clips.get(name);float t=clip.loop?seconds%clip.length:Math.min(seconds,clip.length);totemGrip=null;totemPivot=null;poses.pushPose();try{poses.translate(.03125,0,-.21875);for(Bone root:bundle.roots)bone(root,clip,t,poses,out,light,opacity,weapons);}finally{poses.popPose();}}
    /**
     * Hoz_ bones and their children are skipped when weapons are off. Animated rotation adds to
     * the rest rotation, while position and scale replace defaults of zero and one. A bone below
     * 0.002 scale on every axis is hidden along with its children.
     */
    private void bone(Bone bone,Clip clip,float t,PoseStack poses,MultiBufferSource.BufferSource out,int light,float opacity,boolean weapons){if(!weapons&&bone.name.startsWith("Hoz_"))return;Channels c=clip.bones.get(bone.name);Vector3f rel=new Vector3f(bone.rotation),off=new Vector3f(),scale=new Vector3f(1);if(c!=null){if(c.rotation!=null)rel.add(c.rotation.at(t));if(c.position!=null)off=c.position.at(t);if(c.scale!=null)scale=c.scale.at(t);}if(Math.max(scale.x,Math.max(scale.y,scale.z))<.002F)return;poses.pushPose();try{
        // Offset, rotation and scale act about the pivot, and children draw inside this pose so
        // they inherit it. Emissive faces get full light, 15728880, and scale their colour by the
        // alpha so they dim when fading; other faces keep white and fade by alpha only.
        poses.translate((bone.pivot.x+off.x)/16,(bone.pivot.y+off.y)/16,(bone.pivot.z+off.z)/16);poses.mulPose(rotation(rel));poses.scale(scale.x,scale.y,scale.z);poses.translate(-bone.pivot.x/16,-bone.pivot.y/16,-bone.pivot.z/16);if(bone.name.equals("Sujecion_Totem")){totemGrip=new Matrix4f(poses.last().pose());totemPivot=new Vector3f(bone.pivot);}for(Face f:bone.faces){VertexConsumer a=out.getBuffer(f.emissive?EYES:SURFACE);int al=Math.round(opacity*255),c2=f.emissive?al:255;for(int i=0;i<4;i++){Vector3f p=f.vertices[i],n=f.normal;a.addVertex(poses.last(),p.x,p.y,p.z).setColor(c2,c2,c2,al).setUv(f.uv[i*2],f.uv[i*2+1]).setOverlay(OverlayTexture.NO_OVERLAY).setLight(f.emissive?15728880:light).setNormal(poses.last(),n.x,n.y,n.z);}}for(Bone child:bone.children)bone(child,clip,t,poses,out,light,opacity,weapons);}finally{poses.popPose();}}
}
