// Part of the stand-in game, standing for the game's entry point: loads the mod as NeoForge would, starts a server
// with one client, and reads console lines (shared/HOST.md lists them) from standard input.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import team.creative.playerrevive.server.PlayerReviveServer;
import yesman.epicfight.api.animation.types.EntityState;
import yesman.epicfight.world.capabilities.EpicFightCapabilities;
import yesman.epicfight.world.capabilities.entitypatch.player.PlayerPatch;

/**
 * Replaces Minecraft's client entry point, which parses launcher options and opens the window,
 * with a console harness: the constructor loads the mods, creates the server and prints what was
 * registered, then execute runs one line at a time. Many lines act on the current player, set by
 * join or as and looked up by player(), and mirror changes onto the client player when isClient()
 * finds that player is the client's.
 */
public class Main {
    private final Path gameDir;
    private MinecraftServer server;
    private String current;
    private boolean stopped;

    public Main(Path gameDir, List<String> mods) {
        this.gameDir = gameDir;
        ModContainer mod = ModLoader.load(mods);
        server = new MinecraftServer(gameDir);
        list(mod);
    }

    public static void main(String[] args) throws IOException {
        Path game = Path.of("target", "game");
        List<String> mods = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("--game") && i + 1 < args.length) game = Path.of(args[++i]);
            else if (args[i].equals("--mods") && i + 1 < args.length) mods.addAll(Arrays.asList(args[++i].split(",")));
        }
        Main main = new Main(game, mods);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        // Input ends at end of stream or after a stop line; a missing stop is then run so the
        // server still stops.
        for (String line; !main.stopped && (line = in.readLine()) != null; ) main.execute(line);
        if (!main.stopped) main.execute("stop");
    }

    public MinecraftServer server() { return server; }
    public boolean stopped() { return stopped; }

    private static <T> String names(Registry<T> registry, String namespace) {
        return registry.entries().keySet().stream().filter(id -> id.getNamespace().equals(namespace)).map(Object::toString).collect(Collectors.joining(", "));
    }

    private void list(ModContainer mod) {
        String id = mod.getModId();
        Console.print("Loaded mod " + id + "; other mods: " + String.join(", ", ModList.get().loadedIds()));
        Console.print("items: " + names(BuiltInRegistries.ITEM, id));
        for (var tab : BuiltInRegistries.CREATIVE_MODE_TAB.entries().entrySet())
            if (tab.getKey().getNamespace().equals(id)) {
                CreativeModeTab value = tab.getValue().value();
                Console.print("creative tab: " + tab.getKey() + " \"" + value.getDisplayName().getString() + "\" with "
                        + value.getDisplayItems().stream().map(s -> s.getItem().toString()).collect(Collectors.joining(", ")));
            }
        Console.print("effects: " + names(BuiltInRegistries.MOB_EFFECT, id));
        Console.print("entity types: " + names(BuiltInRegistries.ENTITY_TYPE, id));
        Console.print("sounds: " + names(BuiltInRegistries.SOUND_EVENT, id));
        Console.print("configs: " + mod.getConfigs().stream().map(c -> c.getType().extension() + " " + c.getFileName()).collect(Collectors.joining("; ")));
        Console.print("payloads (" + NetworkRegistry.payloads().size() + "): " + NetworkRegistry.payloads().values().stream()
                .map(p -> p.type().id() + (p.toClient() ? " to client" : " to server")).collect(Collectors.joining(", ")));
        Console.print("key mappings: " + Minecraft.getInstance().options.keyMappings.stream().map(KeyMapping::getName)
                .filter(n -> n.contains(id)).collect(Collectors.joining(", ")));
        Console.print("shaders: " + ModLoader.shaders().registered().stream().map(s -> s.getName()).collect(Collectors.joining(", ")));
        Console.print("commands: " + server.getCommands().getDispatcher().getRoot().getChildren().stream()
                .map(n -> "/" + n.getName() + " " + n.getChildren().stream().map(c -> c.getName()).collect(Collectors.joining("|")))
                .collect(Collectors.joining(", ")));
    }

    private ServerPlayer player() {
        ServerPlayer p = current == null ? null : server.getPlayerList().getPlayerByName(current);
        if (p == null) throw new IllegalStateException("no current player: use join <name>");
        return p;
    }

    /** Runs one console line; an error is printed and the game goes on. */
    public void execute(String raw) {
        String line = raw.strip();
        if (line.isEmpty() || line.startsWith("#")) return;
        try {
            run(line);
        } catch (RuntimeException e) {
            Console.print("error: " + (e.getMessage() == null ? e.toString() : e.getMessage()));
        }
    }

    private void run(String line) {
        String[] a = line.split("\\s+");
        Minecraft mc = Minecraft.getInstance();
        if (line.startsWith("/")) {
            server.getCommands().performPrefixedCommand(player().createCommandSourceStack(), line);
            return;
        }
        switch (a[0]) {
            case "console" -> server.getCommands().performPrefixedCommand(server.createCommandSourceStack(), line.substring(8).strip());
            case "join" -> {
                server.getPlayerList().placeNewPlayer(a[1], a.length > 2 && a[2].equals("op"));
                current = a[1];
            }
            case "as" -> {
                if (server.getPlayerList().getPlayerByName(a[1]) == null) throw new IllegalStateException(a[1] + " is not online");
                current = a[1];
            }
            case "leave" -> server.getPlayerList().remove(player());
            case "give" -> give(a);
            case "clear" -> player().getInventory().clearContent();
            case "use" -> use(hand(a, 1));
            case "tooltip" -> {
                Player holder = mc.player != null && mc.player.getUUID().equals(player().getUUID()) ? mc.player : player();
                for (Component c : holder.getItemInHand(hand(a, 1)).getTooltipLines(Item.TooltipContext.EMPTY, TooltipFlag.NORMAL))
                    Console.print("tooltip: " + c.getString());
            }
            case "sneak" -> {
                boolean on = onOff(a);
                player().setShiftKeyDown(on);
                if (isClient()) { mc.options.keyShift.setDown(on); mc.player.setShiftKeyDown(on); mc.player.input.shiftKeyDown = on; }
            }
            case "sprint" -> {
                boolean on = onOff(a);
                player().setSprinting(on);
                if (isClient()) { mc.options.keySprint.setDown(on); mc.player.setSprinting(on); }
            }
            case "fly" -> {
                ServerPlayer p = player();
                if (onOff(a) && !p.mayFly()) throw new IllegalStateException(current + " may not fly");
                // Taking off from the ground is a jump: the player rises a block, as the double jump does.
                if (onOff(a) && p.onGround()) p.teleportTo(p.getX(), p.getY() + 1.0, p.getZ());
                p.getAbilities().flying = onOff(a);
                if (isClient()) mc.player.getAbilities().flying = onOff(a);
            }
            case "look" -> {
                ServerPlayer p = player();
                p.setYRot(Float.parseFloat(a[1]));
                p.setXRot(Float.parseFloat(a[2]));
                p.yHeadRot = p.yBodyRot = p.getYRot();
                if (isClient()) { mc.player.setYRot(p.getYRot()); mc.player.setXRot(p.getXRot()); }
            }
            case "tp" -> player().teleportTo(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
            case "input" -> {
                if (!isClient()) throw new IllegalStateException(current + " has no client");
                mc.player.input.forwardImpulse = Float.parseFloat(a[1]);
                mc.player.input.leftImpulse = Float.parseFloat(a[2]);
                mc.player.input.jumping = a[3].equals("1");
            }
            case "key" -> key(a[1], a[2]);
            case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "spawn" -> spawn(a);
            case "attack" -> attack(Integer.parseInt(a[1]));
            case "totem" -> player().useTotemOfUndying();
            case "die" -> {
                Console.print(current + " died");
                server.getPlayerList().respawn(player(), false);
            }
            case "dimension" -> server.getPlayerList().changeDimension(player(), a[1].equals("the_nether") ? Level.NETHER : Level.OVERWORLD);
            case "screen" -> screen();
            case "click" -> click(line.substring(5).strip());
            // The text starts after the field number, searched from index 4 past the keyword:
            // 'type 2 hello world' finds '2' at 5 and sets field 2 to 'hello world'.
            case "type" -> type(Integer.parseInt(a[1]), line.substring(line.indexOf(a[1], 4) + a[1].length()).strip());
            case "close" -> { if (mc.screen != null) mc.screen.onClose(); }
            case "config" -> {
                ModContainer mod = ModLoader.mod();
                IConfigScreenFactory factory = mod.getCustomExtension(IConfigScreenFactory.class)
                        .orElseThrow(() -> new IllegalStateException("the mod registered no config screen"));
                mc.setScreen(factory.createScreen(mod, mc.screen));
            }
            case "set" -> set(a[1], line.substring(line.indexOf(a[1]) + a[1].length()).strip());
            // Moves a third word into onOff's slot: 'flag bleeding on' is read as {flag, on}.
            case "flag" -> flag(a[1], onOff(a.length > 2 ? new String[]{a[0], a[2]} : a));
            case "state" -> state(a.length > 1 ? Integer.parseInt(a[1]) : -1);
            case "stop" -> stop();
            default -> throw new IllegalArgumentException("unknown console line: " + a[0]);
        }
    }

    private boolean isClient() {
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null && mc.player.getUUID().equals(player().getUUID());
    }

    private static boolean onOff(String[] a) {
        if (a.length < 2 || !(a[1].equals("on") || a[1].equals("off"))) throw new IllegalArgumentException("expected on or off");
        return a[1].equals("on");
    }

    /**
     * Anything but off at that index, including no word at all, picks the main hand.
     */
    private static InteractionHand hand(String[] a, int index) {
        return a.length > index && a[index].equals("off") ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
    }

    public void tick(int count) {
        Minecraft mc = Minecraft.getInstance();
        for (int i = 0; i < count; i++) {
            server.tickServer();
            mc.tick();
            mc.renderFrame();
        }
    }

    private void give(String[] a) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(a[1]));
        if (item == null) throw new IllegalArgumentException("unknown item " + a[1]);
        ServerPlayer p = player();
        ItemStack stack = new ItemStack(item);
        if (a.length > 2 && a[2].equals("slot")) p.getInventory().setItem(Integer.parseInt(a[3]), stack);
        else p.setItemInHand(hand(a, 2), stack);
        // The server sends the changed slot to the player's client at once.
        if (isClient()) Minecraft.getInstance().player.getInventory().replaceWith(p.getInventory());
        Console.print("gave " + a[1] + " to " + current);
    }

    private void use(InteractionHand hand) {
        ServerPlayer p = player();
        ItemStack stack = p.getItemInHand(hand);
        if (stack.isEmpty()) throw new IllegalStateException("nothing in that hand");
        if (p.getCooldowns().isOnCooldown(stack.getItem())) {
            Console.print("use: " + stack.getItem() + " is cooling down (" + p.getCooldowns().remaining(stack.getItem()) + " ticks)");
            return;
        }
        Item item = stack.getItem();
        InteractionResultHolder<ItemStack> result = item.use(p.level(), p, hand);
        if (result.getObject() != stack) p.setItemInHand(hand, result.getObject());
        Console.print("use " + item + ": " + result.getResult().name().toLowerCase(Locale.ROOT));
    }

    private void key(String name, String action) {
        KeyMapping key = Minecraft.getInstance().options.keyMappings.stream().filter(k -> k.getName().endsWith("." + name))
                .findFirst().orElseThrow(() -> new IllegalArgumentException("no key mapping named " + name));
        switch (action) {
            case "press" -> key.click();
            case "down" -> { key.setDown(true); key.click(); }
            case "up" -> key.setDown(false);
            default -> throw new IllegalArgumentException("expected press, down or up");
        }
    }

    private void spawn(String[] a) {
        ServerPlayer p = player();
        boolean arrow = a[1].equals("arrow");
        int at = arrow ? 3 : 2;
        EntityType<?> type = arrow ? EntityType.ARROW : a[1].equals("zombie") ? EntityType.ZOMBIE : null;
        if (type == null) throw new IllegalArgumentException("can spawn zombie or arrow");
        Entity entity = type.create(p.level());
        if (entity instanceof Projectile projectile) {
            Entity owner = p.level().getEntity(Integer.parseInt(a[2]));
            if (owner == null) throw new IllegalArgumentException("no entity " + a[2]);
            projectile.setOwner(owner);
        }
        entity.setPos(p.getX() + Double.parseDouble(a[at]), p.getY() + Double.parseDouble(a[at + 1]), p.getZ() + Double.parseDouble(a[at + 2]));
        entity.setOldPosAndRot();
        p.level().addFreshEntity(entity);
        Console.print("spawned " + a[1] + " id " + entity.getId() + " at " + entity.position());
    }

    private void attack(int id) {
        ServerPlayer p = player();
        Entity target = p.level().getEntity(id);
        if (target == null) throw new IllegalArgumentException("no entity " + id);
        MobEffectInstance strength = p.getEffect(MobEffects.DAMAGE_BOOST);
        // Only fist damage 1 plus 3 per Strength level, so Strength II (amplifier 1) gives 7;
        // Minecraft's attack also weighs cooldown, crits, enchantments and knockback.
        float damage = 1.0F + (strength == null ? 0 : 3.0F * (strength.getAmplifier() + 1));
        p.swinging = true;
        boolean hurt = target.hurt(p.damageSources().playerAttack(p), damage);
        Console.print(current + " attacks " + target.getType() + "#" + id + ": " + (hurt ? "hit" : "no effect") + ", motion " + target.getDeltaMovement());
        p.swinging = false;
    }

    private void screen() {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen == null) { Console.print("no screen open"); return; }
        Console.print("screen \"" + mc.screen.getTitle().getString() + "\" (" + mc.screen.getClass().getSimpleName() + ")");
        int field = 0;
        for (GuiEventListener child : mc.screen.children()) {
            if (child instanceof EditBox box) Console.print("  field " + ++field + ": \"" + box.getValue() + "\" (" + box.getMessage().getString() + ")");
            else if (child instanceof Button button) Console.print("  button \"" + button.getMessage().getString() + "\"" + (button.active ? "" : " (inactive)"));
        }
        GuiGraphics graphics = new GuiGraphics(mc.getWindow().getGuiScaledWidth(), mc.getWindow().getGuiScaledHeight());
        mc.screen.render(graphics, -1, -1, 1.0F);
        graphics.flush();
        for (String text : graphics.text()) Console.print("  text: " + text);
    }

    private void click(String label) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen == null) throw new IllegalStateException("no screen open");
        for (GuiEventListener child : mc.screen.children())
            if (child instanceof Button b && b.getMessage().getString().equals(label)) {
                // Clicks the button's centre through the screen, so whichever child first takes
                // that point gets it: a 150-wide button at x 10 is clicked at x 85.0.
                if (!mc.screen.mouseClicked(b.getX() + b.getWidth() / 2.0, b.getY() + b.getHeight() / 2.0, 0)) Console.print("click: \"" + label + "\" did nothing");
                return;
            }
        throw new IllegalArgumentException("no button \"" + label + "\"");
    }

    private void type(int index, String text) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.screen == null) throw new IllegalStateException("no screen open");
        List<EditBox> fields = mc.screen.children().stream().filter(c -> c instanceof EditBox).map(c -> (EditBox) c).toList();
        if (index < 1 || index > fields.size()) throw new IllegalArgumentException("no field " + index);
        fields.get(index - 1).setValue(text);
    }

    private void set(String key, String value) {
        List<ModConfigSpec.ConfigValue<?>> found = new ArrayList<>();
        for (ModConfigSpec spec : ModConfigSpec.all())
            for (ModConfigSpec.ConfigValue<?> v : spec.values())
                if (v.key().equals(key) || v.key().endsWith("." + key)) found.add(v);
        if (found.size() != 1) throw new IllegalArgumentException(found.isEmpty() ? "no config key " + key : "ambiguous config key " + key + ": use its section");
        found.getFirst().setFromText(value);
        Console.print("config " + found.getFirst().key() + " = " + found.getFirst().get());
    }

    private void flag(String name, boolean on) {
        String mod = switch (name) {
            case "epic-attacking" -> "epicfight";
            case "bleeding" -> "playerrevive";
            case "animating" -> "playeranimator";
            default -> throw new IllegalArgumentException("expected epic-attacking, bleeding or animating");
        };
        if (!ModList.get().isLoaded(mod)) throw new IllegalStateException(mod + " is not loaded: start with --mods " + mod);
        ServerPlayer p = player();
        switch (name) {
            case "epic-attacking" -> EpicFightCapabilities.getEntityPatch(p, PlayerPatch.class).setEntityState(on ? EntityState.ATTACKING : EntityState.DEFAULT);
            case "bleeding" -> PlayerReviveServer.setBleeding(p, on);
            default -> {
                // The animation layer lives on the client's copy, found by the server player's
                // entity id.
                Entity copy = Minecraft.getInstance().level == null ? null : Minecraft.getInstance().level.getEntity(p.getId());
                if (!(copy instanceof AbstractClientPlayer client)) throw new IllegalStateException(current + " has no copy on the client");
                PlayerAnimationAccess.getPlayerAnimLayer(client).setPlaying(on);
            }
        }
        Console.print("flag " + name + " " + (on ? "on" : "off") + " for " + current);
    }

    private void state(int id) {
        // With no id (-1) the current player; otherwise the first level holding that id.
        Entity entity = id < 0 ? player() : server.getAllLevels().stream().map(l -> l.getEntity(id)).filter(e -> e != null).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("no entity " + id));
        Console.print("state of " + entity.getType() + "#" + entity.getId() + " " + entity.getScoreboardName() + " in "
                + entity.level().dimension().location() + " at " + entity.position() + ", motion " + entity.getDeltaMovement()
                + (entity.isOnFire() ? ", on fire " + entity.getRemainingFireTicks() + " ticks" : "") + (entity.isRemoved() ? ", removed" : ""));
        if (entity instanceof LivingEntity living) {
            Console.print("  health " + living.getHealth() + "/" + living.getMaxHealth());
            Console.print("  effects " + living.getActiveEffects());
            Console.print("  hands " + living.getMainHandItem() + " / " + living.getOffhandItem());
        }
        if (entity instanceof Player p)
            Console.print("  abilities mayfly=" + p.getAbilities().mayfly + " flying=" + p.getAbilities().flying + " mayFly()=" + p.mayFly()
                    + " flyingSpeed=" + p.getAbilities().getFlyingSpeed());
        Console.print("  persistent data " + entity.getPersistentData());
        if (ModList.get().isLoaded("epicfight") && entity instanceof Player) {
            Entity copy = Minecraft.getInstance().level == null ? null : Minecraft.getInstance().level.getEntity(entity.getId());
            for (Entity e : new Entity[]{entity, copy}) {
                PlayerPatch<?> patch = e == null ? null : EpicFightCapabilities.getEntityPatch(e, PlayerPatch.class);
                if (patch != null) Console.print("  epic fight patch (" + (e.level().isClientSide() ? "client" : "server") + "): state "
                        + patch.getEntityState() + ", decoration overlays " + patch.getEntityDecorations());
            }
        }
    }

    public void stop() {
        // Runs once; later calls return at once.
        if (stopped) return;
        server.stop();
        Minecraft mc = Minecraft.getInstance();
        if (mc.isConnected()) mc.leaveWorld();
        stopped = true;
        Console.print("stopped; world saved in " + gameDir);
    }
}
