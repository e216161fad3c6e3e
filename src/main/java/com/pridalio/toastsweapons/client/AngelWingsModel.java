/*
 * Builds a jointed model tree of mirrored left and right chains and hands the named parts back as
 * fields. createBodyLayer defines the tree. Two empty anchor parts (bipedBody, then armorBody
 * under it) carry two seven-link wing chains and two gear poses. Two nine-link upper chains sit
 * straight under the mesh root. All of it is packed into a 512 by 64 layer. The constructor takes
 * the part baked from that layer and looks up every part through childOf by the same string names,
 * so both lists of names must stay in step.
 */
package com.pridalio.toastsweapons.client;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;

/**
 * 天使之翼模型。部位是链式嵌套的（每一段挂在上一段下面），
 * 构造时按名字把各部位取出来供渲染时使用。
 */
public class AngelWingsModel {

    public static final ResourceLocation TEXTURE =
            new ResourceLocation("toastsweapons", "textures/entity/angels_wings.png");

    /**
     * The part passed to the constructor, kept as given; every other field is looked up from it.
     */
    public final ModelPart root;

    /**
     * One field per named part. Each is assigned once in the constructor and is never null,
     * because childOf returns a fresh empty part instead of null when a name is missing.
     */
    public final ModelPart bipedBody, armorBody,
            left_wing_1, left_wing_2, left_wing_3, left_wing_4, left_wing_5, left_wing_6, left_wing_7,
            right_wing_1, right_wing_2, right_wing_3, right_wing_4, right_wing_5, right_wing_6, right_wing_7,
            gear1, gear_2,
            left_upper_1, left_upper_2, left_upper_3, left_upper_4, left_upper_5, left_upper_6,
            left_upper_7, left_upper_8, left_upper_9,
            right_upper_1, right_upper_2, right_upper_3, right_upper_4,
            right_upper_5, right_upper_6, right_upper_7, right_upper_8,
            right_upper_9;

    /**
     * Resolves all fields from root in one pass. The strings must match those used in
     * createBodyLayer exactly; a mismatch does not throw and only shows up as a logged warning and
     * a part that draws nothing.
     */
    public AngelWingsModel(ModelPart root) {
        this.root = root;
        this.bipedBody = childOf(root, "bipedBody");
        this.armorBody = childOf(root, "armorBody");
        this.left_wing_1 = childOf(root, "left_wing_1");
        this.left_wing_2 = childOf(root, "left_wing_2");
        this.left_wing_3 = childOf(root, "left_wing_3");
        this.left_wing_4 = childOf(root, "left_wing_4");
        this.left_wing_5 = childOf(root, "left_wing_5");
        this.left_wing_6 = childOf(root, "left_wing_6");
        this.left_wing_7 = childOf(root, "left_wing_7");
        this.right_wing_1 = childOf(root, "right_wing_1");
        this.right_wing_2 = childOf(root, "right_wing_2");
        this.right_wing_3 = childOf(root, "right_wing_3");
        this.right_wing_4 = childOf(root, "right_wing_4");
        this.right_wing_5 = childOf(root, "right_wing_5");
        this.right_wing_6 = childOf(root, "right_wing_6");
        this.right_wing_7 = childOf(root, "right_wing_7");
        this.gear1 = childOf(root, "gear1");
        this.gear_2 = childOf(root, "gear_2");
        // The upper chains hang directly under the mesh root in createBodyLayer rather than under
        // armorBody, yet they are looked up the same way as the wing parts.
        this.left_upper_1 = childOf(root, "left_upper_1");
        this.left_upper_2 = childOf(root, "left_upper_2");
        this.left_upper_3 = childOf(root, "left_upper_3");
        this.left_upper_4 = childOf(root, "left_upper_4");
        this.left_upper_5 = childOf(root, "left_upper_5");
        this.left_upper_6 = childOf(root, "left_upper_6");
        this.left_upper_7 = childOf(root, "left_upper_7");
        this.left_upper_8 = childOf(root, "left_upper_8");
        this.left_upper_9 = childOf(root, "left_upper_9");
        this.right_upper_1 = childOf(root, "right_upper_1");
        this.right_upper_2 = childOf(root, "right_upper_2");
        this.right_upper_3 = childOf(root, "right_upper_3");
        this.right_upper_4 = childOf(root, "right_upper_4");
        this.right_upper_5 = childOf(root, "right_upper_5");
        this.right_upper_6 = childOf(root, "right_upper_6");
        this.right_upper_7 = childOf(root, "right_upper_7");
        this.right_upper_8 = childOf(root, "right_upper_8");
        this.right_upper_9 = childOf(root, "right_upper_9");
    }

    /**
     * 取子部位：先在根下直接找，再在根的直接子部位下找；
     * 都找不到时打印警告并返回一个空部位，而不是抛异常。
     */
    private static ModelPart childOf(ModelPart root, String name) {
        // Direct hit: when root answers true to m_233562_(name), its own m_171324_(name) result is
        // returned with no further search.
        if (root.m_233562_(name)) return root.m_171324_(name);
        // Otherwise each element of root's m_171331_() stream is asked the same question, and the
        // first element answering true supplies the part. If two elements share a name, the
        // stream's order decides which one wins.
        ModelPart found = root.m_171331_()
                .filter(c -> c.m_233562_(name))
                .map(c -> c.m_171324_(name))
                .findFirst()
                .orElse(null);
        // On a miss the method warns with the missing name and returns a new part built from an
        // empty list and an empty map. The field is therefore non-null, but that part contributes
        // nothing to rendering.
        if (found == null) {
            LogUtils.getLogger()
                    .warn("[ToastsWeapons] 天使之翼模型里找不到骨骼 {}：该部件将不显示"
                            + "（模型可能被重新生成过，骨的层级/名字与代码不一致）", name);
            return new ModelPart(new ArrayList<>(), new HashMap<>());
        }
        return found;
    }

    /**
     * Each m_171599_ call adds a named child to the definition it is called on and returns that
     * child. Calling it again on the returned value therefore nests each segment inside the one
     * before, and a segment inherits the poses of every link above it. Parts built from a bare
     * m_171558_() with no boxes serve only as pivots that carry a pose.
     */
    public static LayerDefinition createBodyLayer() {

    	MeshDefinition mesh = new MeshDefinition();
        PartDefinition partdefinition = mesh.m_171576_();

        // bipedBody has only a three-value pose, and armorBody adds its own (0, 5, 2) under it.
        // Both hold no boxes, so they only shift everything hung below them.
        PartDefinition bipedBody = partdefinition.m_171599_("bipedBody", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 8.0F, 0.0F));


        PartDefinition armorBody = bipedBody.m_171599_("armorBody", CubeListBuilder.m_171558_(), PartPose.m_171419_(0.0F, 5.0F, 2.0F));


        // -------------------- 左翼 --------------------
        PartDefinition left_wing_1 = armorBody.m_171599_("left_wing_1", CubeListBuilder.m_171558_(), PartPose.m_171423_(3.0F, 2.0F, 6.0F, 0.0F, 0.0F, 1.7453F));


        // The first left link with boxes holds two boxes of depth 1 starting at x -11 and -10,
        // plus two 0.05-deep boxes at the same place. Each box is preceded by its own offset pair:
        // (0,0), (4,0), (10,0) and (15,0).
        PartDefinition left_wing_2 = left_wing_1.m_171599_("left_wing_2", CubeListBuilder.m_171558_()
                .m_171514_(0, 0).m_171481_(-11.0F, -9.0F, -1.0F, 1.0F, 9.0F, 1.0F)
                .m_171514_(4, 0).m_171481_(-10.0F, -9.0F, -1.0F, 1.0F, 5.0F, 1.0F)

        .m_171514_(10, 0).m_171481_(-12.0F, -4.0F, 0.0F, 2.0F, 5.0F, 0.05F)
                .m_171514_(15, 0).m_171481_(-12.0F, -4.0F, 0.0F, 2.0F, 5.0F, 0.05F)
                , PartPose.m_171423_(2.0F, -5.0F, -2.0F, 0.0F, 0.0F, -0.7854F));


        // The pose moves this link -10 along x from its parent, which places its origin near the x
        // -11 and -10 boxes of left_wing_2. Its 4-wide panel spans x 0 to 4.
        PartDefinition left_wing_3 = left_wing_2.m_171599_("left_wing_3", CubeListBuilder.m_171558_()
                .m_171514_(20, 0).m_171481_(-1.0F, -8.0F, -1.0F, 2.0F, 8.0F, 1.0F)
                .m_171514_(28, 0).m_171481_(-1.0F, -14.0F, -1.0F, 2.0F, 9.0F, 1.0F)

                .m_171514_(36, 0).m_171481_(0.0F, -13.0F, 0.0F, 4.0F, 13.0F, 0.05F)
                , PartPose.m_171423_(-10.0F, -6.0F, 0.0F, 0.0F, 0.0F, 0.3927F));


        // left_wing_4 through left_wing_6 each hold two identical 4 by 13 by 0.05 panels that
        // differ only in their offset pair. The first value steps by 21: 55, 76, 97, 118, 139,
        // 160. Each link keeps the first five pose values at zero and adds its own sixth value
        // (0.4363, 0.5672, 0.5672) on top of those inherited from above.
        PartDefinition left_wing_4 = left_wing_3.m_171599_("left_wing_4", CubeListBuilder.m_171558_()
                .m_171514_(55, 0).m_171481_(0.0F, -13.0F, 0.0F, 4.0F, 13.0F, 0.05F)
                .m_171514_(76, 0).m_171481_(0.0F, -13.0F, 0.0F, 4.0F, 13.0F, 0.05F)
                , PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.4363F));


        PartDefinition left_wing_5 = left_wing_4.m_171599_("left_wing_5", CubeListBuilder.m_171558_()
                .m_171514_(97, 0).m_171481_(0.0F, -13.0F, 0.0F, 4.0F, 13.0F, 0.05F)
                .m_171514_(118, 0).m_171481_(0.0F, -13.0F, 0.0F, 4.0F, 13.0F, 0.05F)
                , PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.5672F));


        PartDefinition left_wing_6 = left_wing_5.m_171599_("left_wing_6", CubeListBuilder.m_171558_()
                .m_171514_(139, 0).m_171481_(0.0F, -13.0F, 0.0F, 4.0F, 13.0F, 0.05F)

                .m_171514_(160, 0).m_171481_(0.0F, -13.0F, 0.0F, 4.0F, 13.0F, 0.05F)
                , PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.5672F));


        // The end of the left chain, so the returned definition is not kept. Its two 3 by 10
        // panels differ in z (1 versus 0) as well as in offset (181, 196).
        left_wing_6.m_171599_("left_wing_7", CubeListBuilder.m_171558_()
                .m_171514_(181, 0).m_171481_(-1.0F, -9.0F, 1.0F, 3.0F, 10.0F, 0.05F)
                .m_171514_(196, 0).m_171481_(-1.0F, -9.0F, 0.0F, 3.0F, 10.0F, 0.05F)
                , PartPose.m_171423_(1.0F, -1.0F, -1.0F, 0.0F, 0.0F, 0.6807F));


        // -------------------- 右翼 --------------------
        PartDefinition right_wing_1 = armorBody.m_171599_("right_wing_1", CubeListBuilder.m_171558_(), PartPose.m_171423_(-3.0F, 2.0F, 6.0F, 0.0F, 0.0F, -1.7453F));


        // Mirror of left_wing_2: x positions, the first pose value and the sixth pose value flip
        // sign. For example, the left box starting at -11 with width 1 covers x -11 to -10, and
        // the right one starting at 10 covers 10 to 11. Offsets continue from 211 after the left
        // side's last one, 196.
        PartDefinition right_wing_2 = right_wing_1.m_171599_("right_wing_2", CubeListBuilder.m_171558_()
                .m_171514_(211, 0).m_171481_(10.0F, -9.0F, -1.0F, 1.0F, 9.0F, 1.0F)
                .m_171514_(215, 0).m_171481_(9.0F, -9.0F, -1.0F, 1.0F, 5.0F, 1.0F)

        .m_171514_(221, 0).m_171481_(10.0F, -4.0F, 0.0F, 2.0F, 5.0F, 0.05F)
                .m_171514_(226, 0).m_171481_(10.0F, -4.0F, 0.0F, 2.0F, 5.0F, 0.05F)
                , PartPose.m_171423_(-2.0F, -5.0F, -2.0F, 0.0F, 0.0F, 0.7854F));


        // The panel starts at x -4 with width 4, covering -4 to 0, which mirrors the left panel's
        // 0 to 4.
        PartDefinition right_wing_3 = right_wing_2.m_171599_("right_wing_3", CubeListBuilder.m_171558_()
                .m_171514_(231, 0).m_171481_(-1.0F, -8.0F, -1.0F, 2.0F, 8.0F, 1.0F)
                .m_171514_(239, 0).m_171481_(-1.0F, -14.0F, -1.0F, 2.0F, 9.0F, 1.0F)

                .m_171514_(247, 0).m_171481_(-4.0F, -13.0F, 0.0F, 4.0F, 13.0F, 0.05F)
                , PartPose.m_171423_(10.0F, -6.0F, 0.0F, 0.0F, 0.0F, -0.3927F));


        // The right panels repeat the 21 step: 266, 287, 308, 329, 350, 371. Their sixth pose
        // values are the negatives of the matching left links.
        PartDefinition right_wing_4 = right_wing_3.m_171599_("right_wing_4", CubeListBuilder.m_171558_()
                .m_171514_(266, 0).m_171481_(-4.0F, -13.0F, 0.0F, 4.0F, 13.0F, 0.05F)
                .m_171514_(287, 0).m_171481_(-4.0F, -13.0F, 0.0F, 4.0F, 13.0F, 0.05F)
                , PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.4363F));


        PartDefinition right_wing_5 = right_wing_4.m_171599_("right_wing_5", CubeListBuilder.m_171558_()
                .m_171514_(308, 0).m_171481_(-4.0F, -13.0F, 0.0F, 4.0F, 13.0F, 0.05F)
                .m_171514_(329, 0).m_171481_(-4.0F, -13.0F, 0.0F, 4.0F, 13.0F, 0.05F)
                , PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.5672F));


        PartDefinition right_wing_6 = right_wing_5.m_171599_("right_wing_6", CubeListBuilder.m_171558_()
                .m_171514_(350, 0).m_171481_(-4.0F, -13.0F, 0.0F, 4.0F, 13.0F, 0.05F)
                .m_171514_(371, 0).m_171481_(-4.0F, -13.0F, 0.0F, 4.0F, 13.0F, 0.05F)
                , PartPose.m_171423_(0.0F, 0.0F, 0.0F, 0.0F, 0.0F, -0.5672F));


        // Last right link, mirrored from left_wing_7 with offsets 392 and 407; nothing hangs below
        // it, so its return value is dropped.
        right_wing_6.m_171599_("right_wing_7", CubeListBuilder.m_171558_()
                .m_171514_(392, 0).m_171481_(-2.0F, -9.0F, 1.0F, 3.0F, 10.0F, 0.05F)
                .m_171514_(407, 0).m_171481_(-2.0F, -9.0F, 0.0F, 3.0F, 10.0F, 0.05F)
                , PartPose.m_171423_(-1.0F, -1.0F, -1.0F, 0.0F, 0.0F, -0.6807F));


        // -------------------- 齿轮 --------------------
        armorBody.m_171599_("gear1", CubeListBuilder.m_171558_(), PartPose.m_171423_(1.0F, 2.0F, 2.0F, 0.0F, 0.0F, 6.2832F));
        // gear_2, like gear1 above, has no boxes and no children, only a pose under armorBody. The
        // two poses carry sixth values of equal size and opposite sign, 6.2832 and -6.2832.
        armorBody.m_171599_("gear_2", CubeListBuilder.m_171558_(), PartPose.m_171423_(-3.0F, 5.0F, 4.0F, 0.0F, 0.0F, -6.2832F));


        // -------------------- 左上翼（left_upper 1~9） --------------------
        PartDefinition left_upper_1 = partdefinition.m_171599_("left_upper_1", CubeListBuilder.m_171558_(), PartPose.m_171423_(2.0F, 2.0F, 2.0F, 0.0436F, 0.0F, -0.0175F));


        // A 3 by 1.06 box running from y 0 to 17.8, centred on x because it starts at -1.5 with
        // width 3. Unlike the later links, this one has a three-value pose with no turn of its
        // own.
        PartDefinition left_upper_2 = left_upper_1.m_171599_("left_upper_2", CubeListBuilder.m_171558_()
                .m_171514_(57, 30).m_171481_(-1.5F, 0.0F, -1.03F, 3.0F, 17.8F, 1.06F)
                , PartPose.m_171419_(2.4F, 0.0F, 4.8F));


        // From here each link repeats z -0.12 and sixth value -0.1571 relative to its parent, with
        // lengths shrinking 20.4, 18.0, 14.48, 11.08, 8.68, 5.28, 1.4. The seven links from
        // left_upper_3 to left_upper_9 stack seven such steps: -0.1571 × 7 = -1.0997 in summed
        // sixth values at the tip.
        PartDefinition left_upper_3 = left_upper_2.m_171599_("left_upper_3", CubeListBuilder.m_171558_()
                .m_171514_(38, 30).m_171481_(-1.5F, 0.0F, -1.03F, 3.0F, 20.4F, 1.06F)
                , PartPose.m_171423_(0.0F, 0.0F, -0.12F, 0.0F, 0.0F, -0.1571F));


        PartDefinition left_upper_4 = left_upper_3.m_171599_("left_upper_4", CubeListBuilder.m_171558_()
                .m_171514_(19, 30).m_171481_(-1.5F, 0.0F, -1.03F, 3.0F, 18.0F, 1.06F)
                , PartPose.m_171423_(0.0F, 0.0F, -0.12F, 0.0F, 0.0F, -0.1571F));


        PartDefinition left_upper_5 = left_upper_4.m_171599_("left_upper_5", CubeListBuilder.m_171558_()
                .m_171514_(0, 30).m_171481_(-1.5F, 0.0F, -1.03F, 3.0F, 14.48F, 1.06F)
                , PartPose.m_171423_(0.0F, 0.0F, -0.12F, 0.0F, 0.0F, -0.1571F));


        // Offsets change rows here. left_upper_2 to left_upper_5 use row 30 at 57, 38, 19, 0, and
        // left_upper_6 to left_upper_9 use row 0 at 479, 460, 441, 422; both runs step by -19.
        PartDefinition left_upper_6 = left_upper_5.m_171599_("left_upper_6", CubeListBuilder.m_171558_()
                .m_171514_(479, 0).m_171481_(-1.5F, 0.0F, -1.03F, 3.0F, 11.08F, 1.06F)
                , PartPose.m_171423_(0.0F, 0.0F, -0.12F, 0.0F, 0.0F, -0.1571F));


        PartDefinition left_upper_7 = left_upper_6.m_171599_("left_upper_7", CubeListBuilder.m_171558_()
                .m_171514_(460, 0).m_171481_(-1.5F, 0.0F, -1.03F, 3.0F, 8.68F, 1.06F)
                , PartPose.m_171423_(0.0F, 0.0F, -0.12F, 0.0F, 0.0F, -0.1571F));


        PartDefinition left_upper_8 = left_upper_7.m_171599_("left_upper_8", CubeListBuilder.m_171558_()
                .m_171514_(441, 0).m_171481_(-1.5F, 0.0F, -1.03F, 3.0F, 5.28F, 1.06F)
                , PartPose.m_171423_(0.0F, 0.0F, -0.12F, 0.0F, 0.0F, -0.1571F));


        // The tip of the left upper chain, only 1.4 long. Nothing nests under it, so its
        // definition is not kept.
        left_upper_8.m_171599_("left_upper_9", CubeListBuilder.m_171558_()
                .m_171514_(422, 0).m_171481_(-1.5F, 0.0F, -1.03F, 3.0F, 1.4F, 1.06F)
                , PartPose.m_171423_(0.0F, 0.0F, -0.12F, 0.0F, 0.0F, -0.1571F));


        // -------------------- 右上翼（right_upper 1~9） --------------------
        PartDefinition right_upper_1 = partdefinition.m_171599_("right_upper_1", CubeListBuilder.m_171558_(), PartPose.m_171423_(-2.0F, 2.0F, 2.0F, 0.0436F, 0.0F, 0.0175F));


        // Mirror of the left upper chain: the first pose value becomes -2.4 and later sixth values
        // become +0.1571. The boxes themselves stay at -1.5 to 1.5, already symmetric about x 0.
        // Offsets run 209, 190, 171, 152, 133, 114, 95, 76, all on row 30.
        PartDefinition right_upper_2 = right_upper_1.m_171599_("right_upper_2", CubeListBuilder.m_171558_()
                .m_171514_(209, 30).m_171481_(-1.5F, 0.0F, -1.03F, 3.0F, 17.8F, 1.06F)
                , PartPose.m_171419_(-2.4F, 0.0F, 4.8F));


        PartDefinition right_upper_3 = right_upper_2.m_171599_("right_upper_3", CubeListBuilder.m_171558_()
                .m_171514_(190, 30).m_171481_(-1.5F, 0.0F, -1.03F, 3.0F, 20.4F, 1.06F)
                , PartPose.m_171423_(0.0F, 0.0F, -0.12F, 0.0F, 0.0F, 0.1571F));


        PartDefinition right_upper_4 = right_upper_3.m_171599_("right_upper_4", CubeListBuilder.m_171558_()
                .m_171514_(171, 30).m_171481_(-1.5F, 0.0F, -1.03F, 3.0F, 18.0F, 1.06F)
                , PartPose.m_171423_(0.0F, 0.0F, -0.12F, 0.0F, 0.0F, 0.1571F));


        PartDefinition right_upper_5 = right_upper_4.m_171599_("right_upper_5", CubeListBuilder.m_171558_()
                .m_171514_(152, 30).m_171481_(-1.5F, 0.0F, -1.03F, 3.0F, 14.48F, 1.06F)
                , PartPose.m_171423_(0.0F, 0.0F, -0.12F, 0.0F, 0.0F, 0.1571F));


        PartDefinition right_upper_6 = right_upper_5.m_171599_("right_upper_6", CubeListBuilder.m_171558_()
                .m_171514_(133, 30).m_171481_(-1.5F, 0.0F, -1.03F, 3.0F, 11.08F, 1.06F)
                , PartPose.m_171423_(0.0F, 0.0F, -0.12F, 0.0F, 0.0F, 0.1571F));


        PartDefinition right_upper_7 = right_upper_6.m_171599_("right_upper_7", CubeListBuilder.m_171558_()
                .m_171514_(114, 30).m_171481_(-1.5F, 0.0F, -1.03F, 3.0F, 8.68F, 1.06F)
                , PartPose.m_171423_(0.0F, 0.0F, -0.12F, 0.0F, 0.0F, 0.1571F));


        PartDefinition right_upper_8 = right_upper_7.m_171599_("right_upper_8", CubeListBuilder.m_171558_()
                .m_171514_(95, 30).m_171481_(-1.5F, 0.0F, -1.03F, 3.0F, 5.28F, 1.06F)
                , PartPose.m_171423_(0.0F, 0.0F, -0.12F, 0.0F, 0.0F, 0.1571F));


        // The tip of the right upper chain, matching left_upper_9 in size and z step with the
        // opposite sixth value.
        right_upper_8.m_171599_("right_upper_9", CubeListBuilder.m_171558_()
                .m_171514_(76, 30).m_171481_(-1.5F, 0.0F, -1.03F, 3.0F, 1.4F, 1.06F)
                , PartPose.m_171423_(0.0F, 0.0F, -0.12F, 0.0F, 0.0F, 0.1571F));


		// Every offset pair used above falls inside the 512 and 64 given here: the largest first
		// value is 479 and the largest second value is 30.
		return LayerDefinition.m_171565_(mesh, 512, 64);
    }
}
