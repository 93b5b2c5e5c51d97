package ru.ralladex.client.android;

public final class R {
    public static final class anim {
        public static final int in_from_left=0x7f040000;
        public static final int in_from_right=0x7f040001;
        public static final int out_to_left=0x7f040002;
        public static final int out_to_right=0x7f040003;
    }
    public static final class attr {
        public static final int borderColor=0x7f010008;
        public static final int borderWidth=0x7f010009;
        public static final int buttonDrawable=0x7f010001;
        public static final int currentValue=0x7f01000d;
        public static final int finishAngle=0x7f01000c;
        public static final int firstText=0x7f010004;
        public static final int firstTextStyle=0x7f010002;
        public static final int firstTextVisible=0x7f010003;
        public static final int font=0x7f010000;
        public static final int iconDrawable=0x7f01000f;
        public static final int progressDrawable=0x7f01000e;
        public static final int resourceIcon=0x7f010010;
        public static final int resourceValue=0x7f010011;
        public static final int secondText=0x7f010007;
        public static final int secondTextStyle=0x7f010005;
        public static final int secondTextVisible=0x7f010006;
        public static final int selector=0x7f01000a;
        public static final int slotAmount=0x7f010013;
        public static final int slotIcon=0x7f010012;
        public static final int startAngle=0x7f01000b;
    }
    public static final class color {
        public static final int ColorDigit=0x7f080000;
        public static final int ColorMoney=0x7f080001;
        public static final int ColorParameterName=0x7f080002;
        public static final int ColorRating1=0x7f080004;
        public static final int ColorRating2=0x7f080005;
        public static final int yellow=0x7f080003;
    }
    public static final class dimen {
        public static final int BuildingContentPadding=0x7f060000;
        public static final int locationBackpackSize=0x7f060003;
        public static final int locationSlotSize=0x7f060002;
        public static final int locationSlotsDivider=0x7f060001;
    }
    public static final class drawable {
        public static final int anf0001=0x7f020000;
        public static final int anf0002=0x7f020001;
        public static final int anf0003=0x7f020002;
        public static final int anf0004=0x7f020003;
        public static final int anf0005=0x7f020004;
        public static final int anf0006=0x7f020005;
        public static final int anf0007=0x7f020006;
        public static final int anf0008=0x7f020007;
        public static final int anf0009=0x7f020008;
        public static final int anf0010=0x7f020009;
        public static final int anf0011=0x7f02000a;
        public static final int anf0012=0x7f02000b;
        public static final int anf0013=0x7f02000c;
        public static final int anf0014=0x7f02000d;
        public static final int anf0015=0x7f02000e;
        public static final int anf0016=0x7f02000f;
        public static final int anf0017=0x7f020010;
        public static final int anf0020=0x7f020011;
        public static final int anf0023=0x7f020012;
        public static final int anf0024=0x7f020013;
        public static final int anf0025=0x7f020014;
        public static final int anf0026=0x7f020015;
        public static final int anf0027=0x7f020016;
        public static final int anf0028=0x7f020017;
        public static final int anf0030=0x7f020018;
        public static final int anf0031=0x7f020019;
        public static final int anf0032=0x7f02001a;
        public static final int anf0033=0x7f02001b;
        public static final int anf0034=0x7f02001c;
        public static final int anf0035=0x7f02001d;
        public static final int anf0036=0x7f02001e;
        public static final int anf0037=0x7f02001f;
        public static final int anf0038=0x7f020020;
        public static final int anf0039=0x7f020021;
        public static final int anf0040=0x7f020022;
        public static final int anf0041=0x7f020023;
        public static final int anf0042=0x7f020024;
        public static final int anf0043=0x7f020025;
        public static final int anf0044=0x7f020026;
        public static final int anf0045=0x7f020027;
        public static final int anf0046=0x7f020028;
        public static final int anf0047=0x7f020029;
        public static final int anf0048=0x7f02002a;
        public static final int anf0049=0x7f02002b;
        public static final int anf0050=0x7f02002c;
        public static final int anf0051=0x7f02002d;
        public static final int anf0052=0x7f02002e;
        public static final int anf0053=0x7f02002f;
        public static final int anf0054=0x7f020030;
        public static final int anf0056=0x7f020031;
        public static final int anf0057=0x7f020032;
        public static final int anf0058=0x7f020033;
        public static final int anf0059=0x7f020034;
        public static final int anf0060=0x7f020035;
        public static final int anf0061=0x7f020036;
        public static final int anf0062=0x7f020037;
        public static final int anf0063=0x7f020038;
        public static final int anf0064=0x7f020039;
        public static final int anf0065=0x7f02003a;
        public static final int anf0066=0x7f02003b;
        public static final int anf0067=0x7f02003c;
        public static final int anf0068=0x7f02003d;
        public static final int anf0083=0x7f02003e;
        public static final int anf0084=0x7f02003f;
        public static final int anf0085=0x7f020040;
        public static final int anf0086=0x7f020041;
        public static final int anf0087=0x7f020042;
        public static final int anf0088=0x7f020043;
        public static final int anf0089=0x7f020044;
        public static final int anf0090=0x7f020045;
        public static final int anf0091=0x7f020046;
        public static final int anf0092=0x7f020047;
        public static final int anf0093=0x7f020048;
        public static final int anf0094=0x7f020049;
        public static final int anf0095=0x7f02004a;
        public static final int anf0096=0x7f02004b;
        public static final int anf0097=0x7f02004c;
        public static final int anf0098=0x7f02004d;
        public static final int anf0099=0x7f02004e;
        public static final int anf0100=0x7f02004f;
        public static final int anf0101=0x7f020050;
        public static final int anf0102=0x7f020051;
        public static final int anf0103=0x7f020052;
        public static final int anf0104=0x7f020053;
        public static final int anf0105=0x7f020054;
        public static final int anf0106=0x7f020055;
        public static final int anf0107=0x7f020056;
        public static final int anf0108=0x7f020057;
        public static final int anf0109=0x7f020058;
        public static final int anf0110=0x7f020059;
        public static final int anf0111=0x7f02005a;
        public static final int anf0112=0x7f02005b;
        public static final int anf0113=0x7f02005c;
        public static final int anf0115=0x7f02005d;
        public static final int anf0116=0x7f02005e;
        public static final int anf0117=0x7f02005f;
        public static final int anf0118=0x7f020060;
        public static final int anf0119=0x7f020061;
        public static final int anf0120=0x7f020062;
        public static final int anf0121=0x7f020063;
        public static final int anf0122=0x7f020064;
        public static final int anf0123=0x7f020065;
        public static final int anf0124=0x7f020066;
        public static final int anf0125=0x7f020067;
        public static final int anf0126=0x7f020068;
        public static final int anf0127=0x7f020069;
        public static final int anf0128=0x7f02006a;
        public static final int anf0131=0x7f02006b;
        public static final int anf0132=0x7f02006c;
        public static final int anf0133=0x7f02006d;
        public static final int anf0134=0x7f02006e;
        public static final int anf0135=0x7f02006f;
        public static final int anf0136=0x7f020070;
        public static final int anf0137=0x7f020071;
        public static final int anf0138=0x7f020072;
        public static final int anf0139=0x7f020073;
        public static final int anf0140=0x7f020074;
        public static final int anf0141=0x7f020075;
        public static final int anf0142=0x7f020076;
        public static final int anf0143=0x7f020077;
        public static final int anf0144=0x7f020078;
        public static final int anf0145=0x7f020079;
        public static final int anf0150=0x7f02007a;
        public static final int anf0151=0x7f02007b;
        public static final int anf0152=0x7f02007c;
        public static final int anf0153=0x7f02007d;
        public static final int anf0157=0x7f02007e;
        public static final int anf0158=0x7f02007f;
        public static final int anf0162=0x7f020080;
        public static final int anf0163=0x7f020081;
        public static final int anf0164=0x7f020082;
        public static final int anf0165=0x7f020083;
        public static final int anf0166=0x7f020084;
        public static final int anf0167=0x7f020085;
        public static final int anf0168=0x7f020086;
        public static final int anf0169=0x7f020087;
        public static final int anf0170=0x7f020088;
        public static final int anf0171=0x7f020089;
        public static final int anf0172=0x7f02008a;
        public static final int anf0173=0x7f02008b;
        public static final int anf0174=0x7f02008c;
        public static final int anf0175=0x7f02008d;
        public static final int anf0179=0x7f02008e;
        public static final int anf0180=0x7f02008f;
        public static final int anf0181=0x7f020090;
        public static final int anf0182=0x7f020091;
        public static final int anf0183=0x7f020092;
        public static final int anf0184=0x7f020093;
        public static final int anf0185=0x7f020094;
        public static final int anf0186=0x7f020095;
        public static final int anf0187=0x7f020096;
        public static final int anf0188=0x7f020097;
        public static final int anf0189=0x7f020098;
        public static final int anf0190=0x7f020099;
        public static final int anf0191=0x7f02009a;
        public static final int anf0192=0x7f02009b;
        public static final int anf0193=0x7f02009c;
        public static final int anf0194=0x7f02009d;
        public static final int anf0195=0x7f02009e;
        public static final int anf0196=0x7f02009f;
        public static final int anf0197=0x7f0200a0;
        public static final int anf0198=0x7f0200a1;
        public static final int anf0199=0x7f0200a2;
        public static final int anf0200=0x7f0200a3;
        public static final int anf0201=0x7f0200a4;
        public static final int anf0202=0x7f0200a5;
        public static final int anf0203=0x7f0200a6;
        public static final int anf0204=0x7f0200a7;
        public static final int anf0205=0x7f0200a8;
        public static final int anf0206=0x7f0200a9;
        public static final int anf0207=0x7f0200aa;
        public static final int anf0208=0x7f0200ab;
        public static final int anf0209=0x7f0200ac;
        public static final int anf0210=0x7f0200ad;
        public static final int anf0211=0x7f0200ae;
        public static final int anf0212=0x7f0200af;
        public static final int anf0213=0x7f0200b0;
        public static final int anf0214=0x7f0200b1;
        public static final int anf0218=0x7f0200b2;
        public static final int anf0219=0x7f0200b3;
        public static final int anf0220=0x7f0200b4;
        public static final int anf0221=0x7f0200b5;
        public static final int anf0222=0x7f0200b6;
        public static final int anf0223=0x7f0200b7;
        public static final int anf0224=0x7f0200b8;
        public static final int anf0225=0x7f0200b9;
        public static final int anf0226=0x7f0200ba;
        public static final int anf0227=0x7f0200bb;
        public static final int anf0228=0x7f0200bc;
        public static final int anf0229=0x7f0200bd;
        public static final int anf0230=0x7f0200be;
        public static final int anf0231=0x7f0200bf;
        public static final int anf0232=0x7f0200c0;
        public static final int anf0233=0x7f0200c1;
        public static final int anf0234=0x7f0200c2;
        public static final int anf0235=0x7f0200c3;
        public static final int anf0237=0x7f0200c4;
        public static final int anf0238=0x7f0200c5;
        public static final int anf0239=0x7f0200c6;
        public static final int anf0240=0x7f0200c7;
        public static final int anf0241=0x7f0200c8;
        public static final int anf0242=0x7f0200c9;
        public static final int anf0243=0x7f0200ca;
        public static final int anf0244=0x7f0200cb;
        public static final int anf0245=0x7f0200cc;
        public static final int anf0246=0x7f0200cd;
        public static final int anf0247=0x7f0200ce;
        public static final int anf0248=0x7f0200cf;
        public static final int anf0249=0x7f0200d0;
        public static final int anf0250=0x7f0200d1;
        public static final int anf0251=0x7f0200d2;
        public static final int anf0253=0x7f0200d3;
        public static final int anf0255=0x7f0200d4;
        public static final int anf0256=0x7f0200d5;
        public static final int anf0257=0x7f0200d6;
        public static final int anf0258=0x7f0200d7;
        public static final int anf0259=0x7f0200d8;
        public static final int anf0260=0x7f0200d9;
        public static final int anf0261=0x7f0200da;
        public static final int anf0262=0x7f0200db;
        public static final int anf0263=0x7f0200dc;
        public static final int anf0264=0x7f0200dd;
        public static final int anf0265=0x7f0200de;
        public static final int anf0266=0x7f0200df;
        public static final int anf0267=0x7f0200e0;
        public static final int anf0268=0x7f0200e1;
        public static final int anf0269=0x7f0200e2;
        public static final int anf0270=0x7f0200e3;
        public static final int anf0271=0x7f0200e4;
        public static final int anf0272=0x7f0200e5;
        public static final int anf0273=0x7f0200e6;
        public static final int anf0274=0x7f0200e7;
        public static final int anf0275=0x7f0200e8;
        public static final int anf0276=0x7f0200e9;
        public static final int anf0277=0x7f0200ea;
        public static final int anf0278=0x7f0200eb;
        public static final int anf0279=0x7f0200ec;
        public static final int anf0280=0x7f0200ed;
        public static final int anf0281=0x7f0200ee;
        public static final int anf0282=0x7f0200ef;
        public static final int anf0283=0x7f0200f0;
        public static final int anf0284=0x7f0200f1;
        public static final int anf0285=0x7f0200f2;
        public static final int anf0286=0x7f0200f3;
        public static final int anf0287=0x7f0200f4;
        public static final int anf0288=0x7f0200f5;
        public static final int anf0289=0x7f0200f6;
        public static final int anf0290=0x7f0200f7;
        public static final int anf0291=0x7f0200f8;
        public static final int anf0292=0x7f0200f9;
        public static final int anf0293=0x7f0200fa;
        public static final int anf0300=0x7f0200fb;
        public static final int anf0301=0x7f0200fc;
        public static final int anf0302=0x7f0200fd;
        public static final int anf0303=0x7f0200fe;
        public static final int anf0304=0x7f0200ff;
        public static final int anf0305=0x7f020100;
        public static final int anf0306=0x7f020101;
        public static final int anf0307=0x7f020102;
        public static final int anf0308=0x7f020103;
        public static final int anf0309=0x7f020104;
        public static final int anf0310=0x7f020105;
        public static final int anf0311=0x7f020106;
        public static final int anf0312=0x7f020107;
        public static final int anf0313=0x7f020108;
        public static final int anf0314=0x7f020109;
        public static final int anf0315=0x7f02010a;
        public static final int anf0316=0x7f02010b;
        public static final int anf0317=0x7f02010c;
        public static final int anf0318=0x7f02010d;
        public static final int anf0319=0x7f02010e;
        public static final int anf0320=0x7f02010f;
        public static final int anf0321=0x7f020110;
        public static final int anf0322=0x7f020111;
        public static final int anf0324=0x7f020112;
        public static final int anf0325=0x7f020113;
        public static final int anf0326=0x7f020114;
        public static final int anf0327=0x7f020115;
        public static final int anf0328=0x7f020116;
        public static final int anf0329=0x7f020117;
        public static final int anf0330=0x7f020118;
        public static final int anf0331=0x7f020119;
        public static final int anf0332=0x7f02011a;
        public static final int anf0333=0x7f02011b;
        public static final int anf0334=0x7f02011c;
        public static final int anf0335=0x7f02011d;
        public static final int anf0336=0x7f02011e;
        public static final int anf0337=0x7f02011f;
        public static final int anf0338=0x7f020120;
        public static final int anf0339=0x7f020121;
        public static final int anf0340=0x7f020122;
        public static final int anf0341=0x7f020123;
        public static final int anf0342=0x7f020124;
        public static final int anf0343=0x7f020125;
        public static final int anf0344=0x7f020126;
        public static final int anf0345=0x7f020127;
        public static final int anf0346=0x7f020128;
        public static final int anf0347=0x7f020129;
        public static final int anf0348=0x7f02012a;
        public static final int anf0349=0x7f02012b;
        public static final int anf0350=0x7f02012c;
        public static final int anf0351=0x7f02012d;
        public static final int anf0352=0x7f02012e;
        public static final int anf0353=0x7f02012f;
        public static final int anf0354=0x7f020130;
        public static final int anf0355=0x7f020131;
        public static final int anf0356=0x7f020132;
        public static final int anf0357=0x7f020133;
        public static final int anf0358=0x7f020134;
        public static final int anf0359=0x7f020135;
        public static final int anf0360=0x7f020136;
        public static final int anf0361=0x7f020137;
        public static final int anf0362=0x7f020138;
        public static final int anf0363=0x7f020139;
        public static final int anf0364=0x7f02013a;
        public static final int anf0365=0x7f02013b;
        public static final int anf0366=0x7f02013c;
        public static final int anf0367=0x7f02013d;
        public static final int anf0368=0x7f02013e;
        public static final int anf0369=0x7f02013f;
        public static final int anf0370=0x7f020140;
        public static final int anf0371=0x7f020141;
        public static final int anf0372=0x7f020142;
        public static final int anf0373=0x7f020143;
        public static final int anf0374=0x7f020144;
        public static final int anf0375=0x7f020145;
        public static final int anf0376=0x7f020146;
        public static final int anf0378=0x7f020147;
        public static final int anf0380=0x7f020148;
        public static final int anf0381=0x7f020149;
        public static final int anf0382=0x7f02014a;
        public static final int anf0383=0x7f02014b;
        public static final int anf0384=0x7f02014c;
        public static final int anf0385=0x7f02014d;
        public static final int anf0386=0x7f02014e;
        public static final int anf0387=0x7f02014f;
        public static final int anf0388=0x7f020150;
        public static final int anf0389=0x7f020151;
        public static final int anf0390=0x7f020152;
        public static final int anf0391=0x7f020153;
        public static final int anf0392=0x7f020154;
        public static final int anf0393=0x7f020155;
        public static final int anf0394=0x7f020156;
        public static final int anf0395=0x7f020157;
        public static final int anf0396=0x7f020158;
        public static final int anf0397=0x7f020159;
        public static final int anf0398=0x7f02015a;
        public static final int anf0399=0x7f02015b;
        public static final int b=0x7f02015c;
        public static final int backpack_progress_bar=0x7f02015d;
        public static final int button=0x7f02015e;
        public static final int button1=0x7f02015f;
        public static final int button_00_selector=0x7f020160;
        public static final int button_01_selector=0x7f020161;
        public static final int button_02_selector=0x7f020162;
        public static final int button_03_selector=0x7f020163;
        public static final int button_04_selector=0x7f020164;
        public static final int button_05_selector=0x7f020165;
        public static final int button_06_selector=0x7f020166;
        public static final int button_07_selector=0x7f020167;
        public static final int button_08_selector=0x7f020168;
        public static final int button_09_selector=0x7f020169;
        public static final int button_10_selector=0x7f02016a;
        public static final int button_11_selector=0x7f02016b;
        public static final int button_12_selector=0x7f02016c;
        public static final int button_answer=0x7f02016d;
        public static final int button_arrowdown_selector=0x7f02016e;
        public static final int button_arrowleft_selector=0x7f02016f;
        public static final int button_arrowright_selector=0x7f020170;
        public static final int button_arrowup_selector=0x7f020171;
        public static final int button_artefact_selector=0x7f020172;
        public static final int button_battle_00_selector=0x7f020173;
        public static final int button_battle_01_selector=0x7f020174;
        public static final int button_battle_02_selector=0x7f020175;
        public static final int button_battle_03_selector=0x7f020176;
        public static final int button_battle_04_selector=0x7f020177;
        public static final int button_battle_05_selector=0x7f020178;
        public static final int button_battle_left_heroes=0x7f020179;
        public static final int button_battle_right_heroes=0x7f02017a;
        public static final int button_build_selector=0x7f02017b;
        public static final int button_chat_common=0x7f02017c;
        public static final int button_chat_guild=0x7f02017d;
        public static final int button_chat_private=0x7f02017e;
        public static final int button_chat_selector=0x7f02017f;
        public static final int button_chat_send=0x7f020180;
        public static final int button_chat_yell=0x7f020181;
        public static final int button_checkbox=0x7f020182;
        public static final int button_choose_union=0x7f020183;
        public static final int button_choose_union_create=0x7f020184;
        public static final int button_circle_selector=0x7f020185;
        public static final int button_clear_selector=0x7f020186;
        public static final int button_destroy_selector=0x7f020187;
        public static final int button_dialog_close=0x7f020188;
        public static final int button_dialog_close_withimage=0x7f020189;
        public static final int button_dialog_closewotitle=0x7f02018a;
        public static final int button_dialog_left=0x7f02018b;
        public static final int button_dialog_right=0x7f02018c;
        public static final int button_dialog_selector=0x7f02018d;
        public static final int button_face_selector=0x7f02018e;
        public static final int button_game_servers=0x7f02018f;
        public static final int button_guild_disband=0x7f020190;
        public static final int button_guild_out=0x7f020191;
        public static final int button_hero_selector=0x7f020192;
        public static final int button_history=0x7f020193;
        public static final int button_left_arrow_selector=0x7f020194;
        public static final int button_location_menu=0x7f020195;
        public static final int button_location_union=0x7f020196;
        public static final int button_notice_prolong=0x7f020197;
        public static final int button_notice_remove=0x7f020198;
        public static final int button_ok_selector=0x7f020199;
        public static final int button_pages_selector=0x7f02019a;
        public static final int button_reply_selector=0x7f02019b;
        public static final int button_right_arrow_selector=0x7f02019c;
        public static final int button_select_item_selector=0x7f02019d;
        public static final int button_sexfemale_selector=0x7f02019e;
        public static final int button_sexmale_selector=0x7f02019f;
        public static final int button_square_selector=0x7f0201a0;
        public static final int button_trolley_selector=0x7f0201a1;
        public static final int button_unselect_item_selector=0x7f0201a2;
        public static final int button_users_chat_selector=0x7f0201a3;
        public static final int button_yellow=0x7f0201a4;
        public static final int checkbox=0x7f0201a5;
        public static final int checkbox_selectall_selector=0x7f0201a6;
        public static final int color_picker=0x7f0201a7;
        public static final int edittext=0x7f0201a8;
        public static final int edittext_chat_message=0x7f0201a9;
        public static final int expa_progress_bar1=0x7f0201aa;
        public static final int expa_progress_bar2=0x7f0201ab;
        public static final int filter_00_selector=0x7f0201ac;
        public static final int filter_01_selector=0x7f0201ad;
        public static final int filter_02_selector=0x7f0201ae;
        public static final int filter_03_selector=0x7f0201af;
        public static final int filter_04_selector=0x7f0201b0;
        public static final int filter_05_selector=0x7f0201b1;
        public static final int filter_06_selector=0x7f0201b2;
        public static final int filter_07_selector=0x7f0201b3;
        public static final int filter_08_selector=0x7f0201b4;
        public static final int filter_09_selector=0x7f0201b5;
        public static final int filter_10_selector=0x7f0201b6;
        public static final int filter_11_selector=0x7f0201b7;
        public static final int filter_12_selector=0x7f0201b8;
        public static final int filter_13_selector=0x7f0201b9;
        public static final int fon0586=0x7f0201ba;
        public static final int gview_slider_progress_yellow=0x7f0201bb;
        public static final int health_progress_bar1=0x7f0201bc;
        public static final int health_progress_bar2=0x7f0201bd;
        public static final int icon=0x7f0201be;
        public static final int idemiur=0x7f0201bf;
        public static final int leftarrow=0x7f0201c0;
        public static final int list_selector=0x7f0201c1;
        public static final int multilineedittext=0x7f0201c2;
        public static final int rightarrow=0x7f0201c3;
        public static final int view_extbutton_blue=0x7f0201c4;
        public static final int view_extbutton_yellow=0x7f0201c5;
    }
    public static final class id {
        public static final int LinearLayout1=0x7f0a01c0;
        public static final int RelativeLayout=0x7f0a0251;
        public static final int RelativeLayout1=0x7f0a020c;
        public static final int bar_value=0x7f0a029e;
        public static final int checkImg=0x7f0a0250;
        public static final int element_state_image=0x7f0a0177;
        public static final int gview_slider_edittext=0x7f0a01bd;
        public static final int gview_slider_layout=0x7f0a01bb;
        public static final int gview_slider_seekbar=0x7f0a01bc;
        public static final int id_area_achievments_close=0x7f0a0001;
        public static final int id_area_achievments_fone=0x7f0a0000;
        public static final int id_area_achievments_grid=0x7f0a0002;
        public static final int id_area_battle_backpack=0x7f0a022c;
        public static final int id_area_battle_backpack_amount=0x7f0a022e;
        public static final int id_area_battle_backpack_progress=0x7f0a022d;
        public static final int id_area_battle_buttons=0x7f0a0236;
        public static final int id_area_battle_fone=0x7f0a021f;
        public static final int id_area_battle_heroes_left=0x7f0a0222;
        public static final int id_area_battle_heroes_right=0x7f0a0223;
        public static final int id_area_battle_leftNumber=0x7f0a0228;
        public static final int id_area_battle_location=0x7f0a022f;
        public static final int id_area_battle_menu=0x7f0a0233;
        public static final int id_area_battle_movie=0x7f0a023a;
        public static final int id_area_battle_rightNumber=0x7f0a0229;
        public static final int id_area_battle_scroll=0x7f0a0220;
        public static final int id_area_battle_scroll_net=0x7f0a0221;
        public static final int id_area_battle_show=0x7f0a0237;
        public static final int id_area_battle_timer=0x7f0a0232;
        public static final int id_area_battle_union_layout=0x7f0a0224;
        public static final int id_area_battle_unionbutton=0x7f0a0227;
        public static final int id_area_build_build_scroll_price=0x7f0a001c;
        public static final int id_area_build_destroy_scroll_price=0x7f0a001e;
        public static final int id_area_build_lblBuild=0x7f0a001d;
        public static final int id_area_build_lblDestroy=0x7f0a001f;
        public static final int id_area_build_name=0x7f0a001a;
        public static final int id_area_build_scroll_constructions=0x7f0a0019;
        public static final int id_area_build_scroll_price=0x7f0a001b;
        public static final int id_area_building_abstract_list=0x7f0a0008;
        public static final int id_area_building_actions_layout=0x7f0a0005;
        public static final int id_area_building_actions_list=0x7f0a0007;
        public static final int id_area_building_actions_title=0x7f0a0006;
        public static final int id_area_building_argents_button=0x7f0a000d;
        public static final int id_area_building_argents_layout=0x7f0a0009;
        public static final int id_area_building_argents_slider=0x7f0a000b;
        public static final int id_area_building_argents_text_tax=0x7f0a000c;
        public static final int id_area_building_argents_text_total=0x7f0a000a;
        public static final int id_area_building_artefacts_action=0x7f0a0018;
        public static final int id_area_building_artefacts_actions=0x7f0a0015;
        public static final int id_area_building_artefacts_clear=0x7f0a0016;
        public static final int id_area_building_artefacts_cost=0x7f0a0010;
        public static final int id_area_building_artefacts_description=0x7f0a0014;
        public static final int id_area_building_artefacts_layout=0x7f0a0058;
        public static final int id_area_building_artefacts_name=0x7f0a0013;
        public static final int id_area_building_artefacts_number=0x7f0a0011;
        public static final int id_area_building_artefacts_parameters=0x7f0a000f;
        public static final int id_area_building_artefacts_scroll_artefacts=0x7f0a000e;
        public static final int id_area_building_artefacts_select=0x7f0a0012;
        public static final int id_area_building_artefacts_trolley=0x7f0a0017;
        public static final int id_area_building_build_actions=0x7f0a0020;
        public static final int id_area_building_build_build=0x7f0a0022;
        public static final int id_area_building_build_destroy=0x7f0a0021;
        public static final int id_area_building_change_abilities_description=0x7f0a0026;
        public static final int id_area_building_change_abilities_main_items_scroll_items=0x7f0a0024;
        public static final int id_area_building_change_abilities_next=0x7f0a0028;
        public static final int id_area_building_change_characteristics_commit=0x7f0a0034;
        public static final int id_area_building_change_characteristics_dexterity_label=0x7f0a002b;
        public static final int id_area_building_change_characteristics_dexterity_value=0x7f0a002c;
        public static final int id_area_building_change_characteristics_endurance_label=0x7f0a002f;
        public static final int id_area_building_change_characteristics_endurance_value=0x7f0a0030;
        public static final int id_area_building_change_characteristics_free_label=0x7f0a0031;
        public static final int id_area_building_change_characteristics_free_value=0x7f0a0032;
        public static final int id_area_building_change_characteristics_intellect_label=0x7f0a002d;
        public static final int id_area_building_change_characteristics_intellect_value=0x7f0a002e;
        public static final int id_area_building_change_characteristics_prev=0x7f0a0033;
        public static final int id_area_building_change_characteristics_strength_label=0x7f0a0029;
        public static final int id_area_building_change_characteristics_strength_value=0x7f0a002a;
        public static final int id_area_building_change_hero_calculate=0x7f0a0027;
        public static final int id_area_building_change_hero_cost=0x7f0a0025;
        public static final int id_area_building_change_hero_heroes=0x7f0a0023;
        public static final int id_area_building_content_action_layout=0x7f0a0037;
        public static final int id_area_building_content_action_scroll=0x7f0a0038;
        public static final int id_area_building_content_action_scroll_layout=0x7f0a0039;
        public static final int id_area_building_content_layout=0x7f0a0035;
        public static final int id_area_building_content_title=0x7f0a0036;
        public static final int id_area_building_createguild_cost=0x7f0a003c;
        public static final int id_area_building_createguild_create=0x7f0a003e;
        public static final int id_area_building_createguild_description=0x7f0a003d;
        public static final int id_area_building_createguild_name=0x7f0a003a;
        public static final int id_area_building_createguild_signs=0x7f0a003b;
        public static final int id_area_building_createlot_action=0x7f0a0043;
        public static final int id_area_building_createlot_cost=0x7f0a0040;
        public static final int id_area_building_createlot_description=0x7f0a0042;
        public static final int id_area_building_createlot_name=0x7f0a0041;
        public static final int id_area_building_createlot_scroll_artefacts=0x7f0a003f;
        public static final int id_area_building_flipper=0x7f0a0004;
        public static final int id_area_building_governgarrison_garrison=0x7f0a004a;
        public static final int id_area_building_governgarrison_heroes=0x7f0a0047;
        public static final int id_area_building_governgarrison_name=0x7f0a004b;
        public static final int id_area_building_governgarrison_toGarrison=0x7f0a0048;
        public static final int id_area_building_governgarrison_toUnion=0x7f0a0049;
        public static final int id_area_building_guard_order_apply=0x7f0a0050;
        public static final int id_area_building_guard_order_heroes=0x7f0a004c;
        public static final int id_area_building_guard_order_name=0x7f0a004d;
        public static final int id_area_building_guard_order_tactic_image=0x7f0a004e;
        public static final int id_area_building_guard_order_tactic_list=0x7f0a004f;
        public static final int id_area_building_information_layout=0x7f0a0056;
        public static final int id_area_building_information_text=0x7f0a0057;
        public static final int id_area_building_layout=0x7f0a0003;
        public static final int id_area_building_league_actions=0x7f0a005c;
        public static final int id_area_building_league_description=0x7f0a005b;
        public static final int id_area_building_league_enter=0x7f0a005e;
        public static final int id_area_building_league_leave=0x7f0a005d;
        public static final int id_area_building_league_list=0x7f0a0059;
        public static final int id_area_building_league_name=0x7f0a005a;
        public static final int id_area_building_listanddescription_description=0x7f0a0060;
        public static final int id_area_building_listanddescription_list=0x7f0a005f;
        public static final int id_area_building_medical_cost=0x7f0a0062;
        public static final int id_area_building_medical_heroes=0x7f0a0061;
        public static final int id_area_building_medical_name=0x7f0a0063;
        public static final int id_area_building_medical_slider=0x7f0a0064;
        public static final int id_area_building_medical_treat=0x7f0a0065;
        public static final int id_area_building_nameandprice_action=0x7f0a0046;
        public static final int id_area_building_nameandprice_cost=0x7f0a0045;
        public static final int id_area_building_nameandprice_name=0x7f0a0044;
        public static final int id_area_building_notice_name=0x7f0a0066;
        public static final int id_area_building_notice_prolong=0x7f0a006a;
        public static final int id_area_building_notice_remove=0x7f0a0069;
        public static final int id_area_building_notice_text=0x7f0a0068;
        public static final int id_area_building_notice_type=0x7f0a0067;
        public static final int id_area_building_noticecreate_create=0x7f0a006d;
        public static final int id_area_building_noticecreate_description=0x7f0a006c;
        public static final int id_area_building_noticecreate_name=0x7f0a006b;
        public static final int id_area_building_pass_mode_list=0x7f0a006e;
        public static final int id_area_building_pass_mode_set=0x7f0a006f;
        public static final int id_area_building_repairthings_action=0x7f0a0079;
        public static final int id_area_building_repairthings_battles=0x7f0a0071;
        public static final int id_area_building_repairthings_clear=0x7f0a0077;
        public static final int id_area_building_repairthings_cost=0x7f0a0074;
        public static final int id_area_building_repairthings_name=0x7f0a0073;
        public static final int id_area_building_repairthings_ore=0x7f0a0075;
        public static final int id_area_building_repairthings_scroll_things=0x7f0a0070;
        public static final int id_area_building_repairthings_select=0x7f0a0072;
        public static final int id_area_building_repairthings_trolley=0x7f0a0078;
        public static final int id_area_building_repairthings_wood=0x7f0a0076;
        public static final int id_area_building_supercrafting_blanks_artefacts=0x7f0a007c;
        public static final int id_area_building_supercrafting_blanks_name=0x7f0a007d;
        public static final int id_area_building_supercrafting_blanks_ore=0x7f0a007f;
        public static final int id_area_building_supercrafting_blanks_wood=0x7f0a007e;
        public static final int id_area_building_supercrafting_calculate=0x7f0a0081;
        public static final int id_area_building_supercrafting_create=0x7f0a0088;
        public static final int id_area_building_supercrafting_description=0x7f0a0080;
        public static final int id_area_building_supercrafting_next=0x7f0a0082;
        public static final int id_area_building_supercrafting_prev=0x7f0a0086;
        public static final int id_area_building_supercrafting_step_artefacts=0x7f0a0083;
        public static final int id_area_building_supercrafting_step_quantity=0x7f0a0085;
        public static final int id_area_building_supercrafting_step_variants=0x7f0a0084;
        public static final int id_area_building_supercrafting_views_artefacts=0x7f0a0087;
        public static final int id_area_building_task_aim=0x7f0a008e;
        public static final int id_area_building_task_awards=0x7f0a008f;
        public static final int id_area_building_task_awards_money=0x7f0a0090;
        public static final int id_area_building_task_description=0x7f0a0091;
        public static final int id_area_building_task_get=0x7f0a0092;
        public static final int id_area_building_task_scroll=0x7f0a008c;
        public static final int id_area_building_task_scroll_layout=0x7f0a008d;
        public static final int id_area_building_task_top=0x7f0a0089;
        public static final int id_area_building_task_top_name=0x7f0a008a;
        public static final int id_area_building_task_top_type=0x7f0a008b;
        public static final int id_area_building_tax_button=0x7f0a0094;
        public static final int id_area_building_tax_slider=0x7f0a0093;
        public static final int id_area_building_teach_skill_cost=0x7f0a0098;
        public static final int id_area_building_teach_skill_description=0x7f0a009a;
        public static final int id_area_building_teach_skill_main=0x7f0a0095;
        public static final int id_area_building_teach_skill_main_heroes_scroll_heroes=0x7f0a0096;
        public static final int id_area_building_teach_skill_main_items_scroll_items=0x7f0a0097;
        public static final int id_area_building_teach_skill_name=0x7f0a0099;
        public static final int id_area_building_teach_skill_teach=0x7f0a009b;
        public static final int id_area_button_content_exit=0x7f0a009d;
        public static final int id_area_button_content_layout=0x7f0a009e;
        public static final int id_area_button_content_title=0x7f0a009c;
        public static final int id_area_buttonactions_action=0x7f0a00a8;
        public static final int id_area_buttonactions_actions=0x7f0a00a5;
        public static final int id_area_buttonactions_clear=0x7f0a00a6;
        public static final int id_area_buttonactions_costs=0x7f0a00a3;
        public static final int id_area_buttonactions_description=0x7f0a00a4;
        public static final int id_area_buttonactions_exchange_action=0x7f0a00b4;
        public static final int id_area_buttonactions_exchange_artefacts=0x7f0a00aa;
        public static final int id_area_buttonactions_exchange_choosenartefacts=0x7f0a00b0;
        public static final int id_area_buttonactions_exchange_clear=0x7f0a00ae;
        public static final int id_area_buttonactions_exchange_commit=0x7f0a00b3;
        public static final int id_area_buttonactions_exchange_description=0x7f0a00ad;
        public static final int id_area_buttonactions_exchange_name=0x7f0a00ab;
        public static final int id_area_buttonactions_exchange_number=0x7f0a00ac;
        public static final int id_area_buttonactions_exchange_opponentartefacts=0x7f0a00b1;
        public static final int id_area_buttonactions_exchange_opponents_description=0x7f0a00b2;
        public static final int id_area_buttonactions_exchange_pages=0x7f0a00a9;
        public static final int id_area_buttonactions_exchange_trolley=0x7f0a00af;
        public static final int id_area_buttonactions_guild_castlesnumber=0x7f0a00b9;
        public static final int id_area_buttonactions_guild_clear=0x7f0a00c6;
        public static final int id_area_buttonactions_guild_commit=0x7f0a00c7;
        public static final int id_area_buttonactions_guild_components=0x7f0a00c0;
        public static final int id_area_buttonactions_guild_components_percent=0x7f0a00c1;
        public static final int id_area_buttonactions_guild_gold=0x7f0a00be;
        public static final int id_area_buttonactions_guild_gold_percent=0x7f0a00bf;
        public static final int id_area_buttonactions_guild_guilds=0x7f0a00ca;
        public static final int id_area_buttonactions_guild_history=0x7f0a00c8;
        public static final int id_area_buttonactions_guild_level=0x7f0a00bc;
        public static final int id_area_buttonactions_guild_members=0x7f0a00c9;
        public static final int id_area_buttonactions_guild_name=0x7f0a00b8;
        public static final int id_area_buttonactions_guild_ore=0x7f0a00c2;
        public static final int id_area_buttonactions_guild_ore_percent=0x7f0a00c3;
        public static final int id_area_buttonactions_guild_page1=0x7f0a00b6;
        public static final int id_area_buttonactions_guild_pages=0x7f0a00b5;
        public static final int id_area_buttonactions_guild_parameters=0x7f0a00b7;
        public static final int id_area_buttonactions_guild_ratingvalue=0x7f0a00ba;
        public static final int id_area_buttonactions_guild_resourcesLbl=0x7f0a00bd;
        public static final int id_area_buttonactions_guild_sign=0x7f0a00bb;
        public static final int id_area_buttonactions_guild_wood=0x7f0a00c4;
        public static final int id_area_buttonactions_guild_wood_percent=0x7f0a00c5;
        public static final int id_area_buttonactions_mail_body=0x7f0a00d1;
        public static final int id_area_buttonactions_mail_buttons=0x7f0a00d5;
        public static final int id_area_buttonactions_mail_contacts=0x7f0a00cc;
        public static final int id_area_buttonactions_mail_create=0x7f0a00d2;
        public static final int id_area_buttonactions_mail_delete=0x7f0a00d8;
        public static final int id_area_buttonactions_mail_framecontacts=0x7f0a00cb;
        public static final int id_area_buttonactions_mail_mails=0x7f0a00d4;
        public static final int id_area_buttonactions_mail_next=0x7f0a00d9;
        public static final int id_area_buttonactions_mail_pages=0x7f0a00d3;
        public static final int id_area_buttonactions_mail_prev=0x7f0a00d6;
        public static final int id_area_buttonactions_mail_select=0x7f0a00d7;
        public static final int id_area_buttonactions_mail_theme=0x7f0a00cd;
        public static final int id_area_buttonactions_mail_time=0x7f0a00cf;
        public static final int id_area_buttonactions_mail_timelayout=0x7f0a00ce;
        public static final int id_area_buttonactions_name=0x7f0a00a1;
        public static final int id_area_buttonactions_number=0x7f0a00a2;
        public static final int id_area_buttonactions_parameters=0x7f0a00a0;
        public static final int id_area_buttonactions_purse_amount=0x7f0a00da;
        public static final int id_area_buttonactions_purse_payments=0x7f0a00dc;
        public static final int id_area_buttonactions_purse_search=0x7f0a00db;
        public static final int id_area_buttonactions_scroll_artefacts=0x7f0a009f;
        public static final int id_area_buttonactions_tournament_action=0x7f0a00e7;
        public static final int id_area_buttonactions_tournament_arena=0x7f0a00dd;
        public static final int id_area_buttonactions_tournament_challenge=0x7f0a00e6;
        public static final int id_area_buttonactions_tournament_challenge_label=0x7f0a00e5;
        public static final int id_area_buttonactions_tournament_date=0x7f0a00df;
        public static final int id_area_buttonactions_tournament_info_action=0x7f0a00f6;
        public static final int id_area_buttonactions_tournament_info_arena_image=0x7f0a00ec;
        public static final int id_area_buttonactions_tournament_info_arena_location=0x7f0a00ee;
        public static final int id_area_buttonactions_tournament_info_arena_name=0x7f0a00ed;
        public static final int id_area_buttonactions_tournament_info_description=0x7f0a00f5;
        public static final int id_area_buttonactions_tournament_info_fond=0x7f0a00f4;
        public static final int id_area_buttonactions_tournament_info_fond_label=0x7f0a00f3;
        public static final int id_area_buttonactions_tournament_info_payment=0x7f0a00f2;
        public static final int id_area_buttonactions_tournament_info_payment_label=0x7f0a00f1;
        public static final int id_area_buttonactions_tournament_info_start=0x7f0a00f0;
        public static final int id_area_buttonactions_tournament_info_start_label=0x7f0a00ef;
        public static final int id_area_buttonactions_tournament_info_union_clazz=0x7f0a00eb;
        public static final int id_area_buttonactions_tournament_info_union_image=0x7f0a00e8;
        public static final int id_area_buttonactions_tournament_info_union_level=0x7f0a00e9;
        public static final int id_area_buttonactions_tournament_info_union_name=0x7f0a00ea;
        public static final int id_area_buttonactions_tournament_payment=0x7f0a00e4;
        public static final int id_area_buttonactions_tournament_payment_label=0x7f0a00e3;
        public static final int id_area_buttonactions_tournament_players=0x7f0a00e2;
        public static final int id_area_buttonactions_tournament_players_label=0x7f0a00e1;
        public static final int id_area_buttonactions_tournament_start=0x7f0a00de;
        public static final int id_area_buttonactions_tournament_time=0x7f0a00e0;
        public static final int id_area_buttonactions_trolley=0x7f0a00a7;
        public static final int id_area_buttonactions_twolists_action=0x7f0a00fb;
        public static final int id_area_buttonactions_twolists_clear=0x7f0a00fa;
        public static final int id_area_buttonactions_twolists_description=0x7f0a00f9;
        public static final int id_area_buttonactions_twolists_list1=0x7f0a00f7;
        public static final int id_area_buttonactions_twolists_list2=0x7f0a00f8;
        public static final int id_area_filter_apply=0x7f0a010f;
        public static final int id_area_filter_close=0x7f0a0110;
        public static final int id_area_filter_dateFrom=0x7f0a010d;
        public static final int id_area_filter_dateTo=0x7f0a010e;
        public static final int id_area_filter_extend=0x7f0a010b;
        public static final int id_area_filter_search=0x7f0a010c;
        public static final int id_area_filter_types=0x7f0a010a;
        public static final int id_area_find_contact_list=0x7f0a0112;
        public static final int id_area_find_contact_name=0x7f0a0111;
        public static final int id_area_fullscreen_close=0x7f0a0115;
        public static final int id_area_fullscreen_content=0x7f0a0114;
        public static final int id_area_fullscreen_fone=0x7f0a0113;
        public static final int id_area_hero_page1_chars=0x7f0a011b;
        public static final int id_area_hero_page1_dummy=0x7f0a0116;
        public static final int id_area_hero_page1_dummy_figure=0x7f0a0117;
        public static final int id_area_hero_page1_dummy_name=0x7f0a0118;
        public static final int id_area_hero_page1_expa=0x7f0a011a;
        public static final int id_area_hero_page1_health=0x7f0a0119;
        public static final int id_area_hero_page2_characteristics_dexterity_label=0x7f0a011e;
        public static final int id_area_hero_page2_characteristics_dexterity_value=0x7f0a011f;
        public static final int id_area_hero_page2_characteristics_endurance_label=0x7f0a0122;
        public static final int id_area_hero_page2_characteristics_endurance_value=0x7f0a0123;
        public static final int id_area_hero_page2_characteristics_free_label=0x7f0a0124;
        public static final int id_area_hero_page2_characteristics_free_value=0x7f0a0125;
        public static final int id_area_hero_page2_characteristics_intellect_label=0x7f0a0120;
        public static final int id_area_hero_page2_characteristics_intellect_value=0x7f0a0121;
        public static final int id_area_hero_page2_characteristics_strength_label=0x7f0a011c;
        public static final int id_area_hero_page2_characteristics_strength_value=0x7f0a011d;
        public static final int id_area_hirehero_cost=0x7f0a0052;
        public static final int id_area_hirehero_description=0x7f0a0054;
        public static final int id_area_hirehero_hire=0x7f0a0055;
        public static final int id_area_hirehero_name=0x7f0a0053;
        public static final int id_area_hirehero_scroll_heroes=0x7f0a0051;
        public static final int id_area_messagecheckbox_check=0x7f0a0127;
        public static final int id_area_messagecheckbox_message=0x7f0a0126;
        public static final int id_area_order_action=0x7f0a012f;
        public static final int id_area_order_actions=0x7f0a012d;
        public static final int id_area_order_clear=0x7f0a012e;
        public static final int id_area_order_hero_command=0x7f0a012c;
        public static final int id_area_order_hero_image=0x7f0a012a;
        public static final int id_area_order_hero_name=0x7f0a012b;
        public static final int id_area_order_positions=0x7f0a0128;
        public static final int id_area_order_tactics=0x7f0a0129;
        public static final int id_area_sacrifice_sacrifice=0x7f0a007b;
        public static final int id_area_sacrifice_text=0x7f0a007a;
        public static final int id_area_settings_apply=0x7f0a013c;
        public static final int id_area_settings_battle=0x7f0a013a;
        public static final int id_area_settings_battle_show_result=0x7f0a013b;
        public static final int id_area_settings_chat=0x7f0a0134;
        public static final int id_area_settings_chat_common=0x7f0a0136;
        public static final int id_area_settings_chat_guild=0x7f0a0139;
        public static final int id_area_settings_chat_private=0x7f0a0137;
        public static final int id_area_settings_chat_scream=0x7f0a0138;
        public static final int id_area_settings_close=0x7f0a0131;
        public static final int id_area_settings_fone=0x7f0a0130;
        public static final int id_area_settings_resolution=0x7f0a0133;
        public static final int id_area_settings_screen=0x7f0a0132;
        public static final int id_area_settings_transparency=0x7f0a0135;
        public static final int id_area_union_scrollview=0x7f0a013d;
        public static final int id_area_union_scrollview_layout=0x7f0a013e;
        public static final int id_area_union_scrollview_layout_union=0x7f0a013f;
        public static final int id_battle_bottomview=0x7f0a0230;
        public static final int id_battle_bottomview_background=0x7f0a0234;
        public static final int id_battle_bottomview_background_left=0x7f0a0231;
        public static final int id_battle_bottomview_background_right=0x7f0a0235;
        public static final int id_battle_centerview=0x7f0a0238;
        public static final int id_battle_dnd=0x7f0a023b;
        public static final int id_battle_newmessages=0x7f0a0239;
        public static final int id_battle_topview=0x7f0a0225;
        public static final int id_battle_topview_background=0x7f0a022a;
        public static final int id_battle_topview_background_left=0x7f0a0226;
        public static final int id_battle_topview_background_right=0x7f0a022b;
        public static final int id_chat_content_switcher=0x7f0a0103;
        public static final int id_chat_current_member=0x7f0a0100;
        public static final int id_chat_exit=0x7f0a0101;
        public static final int id_chat_members_list=0x7f0a0105;
        public static final int id_chat_message_chattypes_common=0x7f0a00fd;
        public static final int id_chat_message_chattypes_guild=0x7f0a00fe;
        public static final int id_chat_message_chattypes_layout=0x7f0a00fc;
        public static final int id_chat_message_chattypes_private=0x7f0a00ff;
        public static final int id_chat_message_edit_layout=0x7f0a0106;
        public static final int id_chat_message_edit_message=0x7f0a0107;
        public static final int id_chat_message_edit_send=0x7f0a0109;
        public static final int id_chat_message_edit_yell=0x7f0a0108;
        public static final int id_chat_messages_list=0x7f0a0104;
        public static final int id_chat_users_chat_toggle=0x7f0a0102;
        public static final int id_createunion_cancel=0x7f0a024f;
        public static final int id_createunion_classes=0x7f0a0241;
        public static final int id_createunion_classes_class_description=0x7f0a0243;
        public static final int id_createunion_classes_class_name=0x7f0a0242;
        public static final int id_createunion_create=0x7f0a024e;
        public static final int id_createunion_faces=0x7f0a0244;
        public static final int id_createunion_faces_row1=0x7f0a0245;
        public static final int id_createunion_faces_row2=0x7f0a0246;
        public static final int id_createunion_faces_row3=0x7f0a0247;
        public static final int id_createunion_faces_row4=0x7f0a0248;
        public static final int id_createunion_names_union=0x7f0a024c;
        public static final int id_createunion_names_unit=0x7f0a024d;
        public static final int id_createunion_pages=0x7f0a023d;
        public static final int id_createunion_sexindicator=0x7f0a0249;
        public static final int id_createunion_sexindicator_female=0x7f0a024a;
        public static final int id_createunion_sexindicator_male=0x7f0a024b;
        public static final int id_createunion_states=0x7f0a023e;
        public static final int id_createunion_states_state_description=0x7f0a0240;
        public static final int id_createunion_states_state_name=0x7f0a023f;
        public static final int id_createunion_title=0x7f0a023c;
        public static final int id_dialog_close=0x7f0a01ab;
        public static final int id_dialog_content=0x7f0a01b1;
        public static final int id_dialog_content_buttons_layout=0x7f0a01aa;
        public static final int id_dialog_content_customview=0x7f0a01a8;
        public static final int id_dialog_content_flipper=0x7f0a01ae;
        public static final int id_dialog_content_layout=0x7f0a01a7;
        public static final int id_dialog_content_text=0x7f0a01a9;
        public static final int id_dialog_content_title=0x7f0a01ad;
        public static final int id_dialog_layout=0x7f0a01a6;
        public static final int id_dialog_left=0x7f0a01af;
        public static final int id_dialog_modern_image=0x7f0a01ac;
        public static final int id_dialog_right=0x7f0a01b0;
        public static final int id_dlg_createlot_artefact_max_label=0x7f0a0142;
        public static final int id_dlg_createlot_artefact_max_value=0x7f0a0143;
        public static final int id_dlg_createlot_artefact_number=0x7f0a0144;
        public static final int id_dlg_createlot_artefact_number_label=0x7f0a0145;
        public static final int id_dlg_createlot_artefact_number_value=0x7f0a0146;
        public static final int id_dlg_createlot_artefact_start_label=0x7f0a0140;
        public static final int id_dlg_createlot_artefact_start_value=0x7f0a0141;
        public static final int id_dlg_createlot_artefact_time=0x7f0a0147;
        public static final int id_dlg_createlot_resource_number=0x7f0a014a;
        public static final int id_dlg_createlot_resource_number_label=0x7f0a014b;
        public static final int id_dlg_createlot_resource_number_value=0x7f0a014c;
        public static final int id_dlg_createlot_resource_price_label=0x7f0a0148;
        public static final int id_dlg_createlot_resource_price_value=0x7f0a0149;
        public static final int id_dlg_createlot_resource_time=0x7f0a014d;
        public static final int id_dlg_createlot_ruan_argent=0x7f0a014f;
        public static final int id_dlg_createlot_ruan_ruan=0x7f0a014e;
        public static final int id_dlg_dialog_answers=0x7f0a0151;
        public static final int id_dlg_dialog_question=0x7f0a0150;
        public static final int id_dlg_guild_signandname_name=0x7f0a0152;
        public static final int id_dlg_guild_signandname_signs=0x7f0a0153;
        public static final int id_dlg_removeartefact_description=0x7f0a0154;
        public static final int id_element_artefact_number=0x7f0a0183;
        public static final int id_element_artefact_parameter=0x7f0a0180;
        public static final int id_element_artefact_parameter_sign=0x7f0a0181;
        public static final int id_element_artefact_parameter_value=0x7f0a0182;
        public static final int id_element_artefact_picture=0x7f0a017d;
        public static final int id_element_artefact_quantity=0x7f0a017e;
        public static final int id_element_artefact_selection=0x7f0a017c;
        public static final int id_element_artefact_selector=0x7f0a017b;
        public static final int id_element_artefact_strength=0x7f0a017f;
        public static final int id_element_filter_image=0x7f0a015d;
        public static final int id_element_filter_text=0x7f0a015e;
        public static final int id_element_flipper_left=0x7f0a0155;
        public static final int id_element_flipper_page1=0x7f0a0157;
        public static final int id_element_flipper_page2=0x7f0a0158;
        public static final int id_element_flipper_page3=0x7f0a0159;
        public static final int id_element_flipper_page4=0x7f0a015a;
        public static final int id_element_flipper_page5=0x7f0a015b;
        public static final int id_element_flipper_pagesindicator=0x7f0a0156;
        public static final int id_element_flipper_right=0x7f0a015c;
        public static final int id_element_heroes_guild_level=0x7f0a0166;
        public static final int id_element_heroes_guild_sign=0x7f0a0165;
        public static final int id_element_heroes_guild_values=0x7f0a015f;
        public static final int id_element_heroes_guild_values_name=0x7f0a0160;
        public static final int id_element_heroes_guild_values_parameters=0x7f0a0161;
        public static final int id_element_heroes_guild_values_parameters_castlesnumber=0x7f0a0162;
        public static final int id_element_heroes_guild_values_parameters_killvalue=0x7f0a0164;
        public static final int id_element_heroes_guild_values_parameters_ratingvalue=0x7f0a0163;
        public static final int id_element_heroes_league_place=0x7f0a016a;
        public static final int id_element_heroes_league_sign=0x7f0a0169;
        public static final int id_element_heroes_league_values_name=0x7f0a0167;
        public static final int id_element_heroes_league_values_parameters_pointsnumber=0x7f0a0168;
        public static final int id_element_heroes_union_info=0x7f0a016d;
        public static final int id_element_heroes_union_info_name=0x7f0a016e;
        public static final int id_element_heroes_union_info_nickname=0x7f0a016f;
        public static final int id_element_heroes_union_info_reputation=0x7f0a0170;
        public static final int id_element_heroes_union_info_reputation_sign=0x7f0a0171;
        public static final int id_element_heroes_union_info_reputation_value=0x7f0a0172;
        public static final int id_element_heroes_union_separator=0x7f0a016b;
        public static final int id_element_heroes_union_statesign=0x7f0a016c;
        public static final int id_element_location_topsliding_layout=0x7f0a0173;
        public static final int id_element_panel_actions_action=0x7f0a0175;
        public static final int id_element_panel_actions_bottomtitle=0x7f0a0176;
        public static final int id_element_panel_actions_toptitle=0x7f0a0174;
        public static final int id_gview_ability_image=0x7f0a0178;
        public static final int id_gview_ability_learntime=0x7f0a0179;
        public static final int id_gview_ability_level=0x7f0a017a;
        public static final int id_gview_artefact_small_picture=0x7f0a0184;
        public static final int id_gview_artefact_small_quantity=0x7f0a0185;
        public static final int id_gview_artefact_small_strength=0x7f0a0186;
        public static final int id_gview_dummy_arrows=0x7f0a018e;
        public static final int id_gview_dummy_body=0x7f0a018d;
        public static final int id_gview_dummy_dummy=0x7f0a018c;
        public static final int id_gview_dummy_left=0x7f0a0190;
        public static final int id_gview_dummy_level=0x7f0a0191;
        public static final int id_gview_dummy_right=0x7f0a018f;
        public static final int id_gview_dummy_ring=0x7f0a0193;
        public static final int id_gview_dummy_spouse=0x7f0a0192;
        public static final int id_gview_dummy_tablet=0x7f0a0194;
        public static final int id_gview_fight_characteristics_ac=0x7f0a0198;
        public static final int id_gview_fight_characteristics_ar=0x7f0a0195;
        public static final int id_gview_fight_characteristics_dmg=0x7f0a0196;
        public static final int id_gview_fight_characteristics_matk=0x7f0a0197;
        public static final int id_gview_fight_characteristics_mres=0x7f0a019a;
        public static final int id_gview_fight_characteristics_prev=0x7f0a0199;
        public static final int id_gview_hero_current=0x7f0a01a2;
        public static final int id_gview_hero_expa=0x7f0a01a0;
        public static final int id_gview_hero_frame=0x7f0a01a1;
        public static final int id_gview_hero_health=0x7f0a019e;
        public static final int id_gview_hero_illness=0x7f0a019d;
        public static final int id_gview_hero_image=0x7f0a019b;
        public static final int id_gview_hero_level=0x7f0a019f;
        public static final int id_gview_hero_spouse=0x7f0a019c;
        public static final int id_gview_sign_progressbar_number_number=0x7f0a01ba;
        public static final int id_gview_sign_progressbar_number_progressbar=0x7f0a01b9;
        public static final int id_gview_sign_progressbar_number_sign=0x7f0a01b8;
        public static final int id_gview_toast_root=0x7f0a01c5;
        public static final int id_gview_toast_text=0x7f0a01c6;
        public static final int id_loading_circle_background=0x7f0a0252;
        public static final int id_loading_circle_progress=0x7f0a0253;
        public static final int id_loading_title=0x7f0a0254;
        public static final int id_location_bottomview=0x7f0a026c;
        public static final int id_location_bottomview_background=0x7f0a0273;
        public static final int id_location_bottomview_background_buttons=0x7f0a026e;
        public static final int id_location_bottomview_background_left=0x7f0a026d;
        public static final int id_location_bottomview_background_right=0x7f0a0274;
        public static final int id_location_bottomview_buttons=0x7f0a0271;
        public static final int id_location_bottomview_buttons_scrollview=0x7f0a0272;
        public static final int id_location_bottomview_menu=0x7f0a0270;
        public static final int id_location_bottomview_touchaction=0x7f0a026f;
        public static final int id_location_centerview=0x7f0a0275;
        public static final int id_location_chat=0x7f0a026b;
        public static final int id_location_dnd=0x7f0a0279;
        public static final int id_location_name=0x7f0a0278;
        public static final int id_location_newmails=0x7f0a0276;
        public static final int id_location_newmessages=0x7f0a0277;
        public static final int id_location_topview=0x7f0a0258;
        public static final int id_location_topview_background=0x7f0a0261;
        public static final int id_location_topview_background_left=0x7f0a0259;
        public static final int id_location_topview_background_right=0x7f0a0262;
        public static final int id_location_topview_backpack=0x7f0a0263;
        public static final int id_location_topview_backpack_amount=0x7f0a0265;
        public static final int id_location_topview_backpack_progress=0x7f0a0264;
        public static final int id_location_topview_resources=0x7f0a0266;
        public static final int id_location_topview_resources_components=0x7f0a0268;
        public static final int id_location_topview_resources_money=0x7f0a0267;
        public static final int id_location_topview_resources_ore=0x7f0a0269;
        public static final int id_location_topview_resources_wood=0x7f0a026a;
        public static final int id_location_topview_slots=0x7f0a025b;
        public static final int id_location_topview_slots_slot1=0x7f0a025c;
        public static final int id_location_topview_slots_slot2=0x7f0a025d;
        public static final int id_location_topview_slots_slot3=0x7f0a025e;
        public static final int id_location_topview_slots_slot4=0x7f0a025f;
        public static final int id_location_topview_slots_slot5=0x7f0a0260;
        public static final int id_location_topview_unionbutton=0x7f0a025a;
        public static final int id_location_view=0x7f0a0255;
        public static final int id_locker_progress=0x7f0a027a;
        public static final int id_login_login=0x7f0a0282;
        public static final int id_login_password=0x7f0a027d;
        public static final int id_login_registration=0x7f0a0283;
        public static final int id_login_save_logon=0x7f0a027e;
        public static final int id_login_secret_image=0x7f0a0280;
        public static final int id_login_secret_layout=0x7f0a027f;
        public static final int id_login_secret_value=0x7f0a0281;
        public static final int id_login_username=0x7f0a027c;
        public static final int id_menu_achievs=0x7f0a01cd;
        public static final int id_menu_achievs_text=0x7f0a01ce;
        public static final int id_menu_exit=0x7f0a01d1;
        public static final int id_menu_exit_text=0x7f0a01d2;
        public static final int id_menu_map=0x7f0a01cf;
        public static final int id_menu_map_text=0x7f0a01d0;
        public static final int id_menu_options=0x7f0a01cb;
        public static final int id_menu_options_text=0x7f0a01cc;
        public static final int id_menu_settings=0x7f0a01c7;
        public static final int id_menu_settings_text=0x7f0a01c8;
        public static final int id_menu_tasks=0x7f0a01c9;
        public static final int id_menu_tasks_text=0x7f0a01ca;
        public static final int id_minimap_close=0x7f0a0289;
        public static final int id_minimap_content=0x7f0a0286;
        public static final int id_minimap_map=0x7f0a0285;
        public static final int id_minimap_position=0x7f0a0287;
        public static final int id_minimap_title=0x7f0a0288;
        public static final int id_priceview_sign=0x7f0a01b2;
        public static final int id_priceview_value=0x7f0a01b3;
        public static final int id_registration_capture=0x7f0a0291;
        public static final int id_registration_create=0x7f0a0292;
        public static final int id_registration_email=0x7f0a028f;
        public static final int id_registration_fio=0x7f0a028e;
        public static final int id_registration_image=0x7f0a0290;
        public static final int id_registration_login=0x7f0a028b;
        public static final int id_registration_password=0x7f0a028c;
        public static final int id_registration_password1=0x7f0a028d;
        public static final int id_registration_title=0x7f0a028a;
        public static final int id_resource_image=0x7f0a01b4;
        public static final int id_resource_value=0x7f0a01b5;
        public static final int id_row_building_actions_button=0x7f0a01d3;
        public static final int id_row_building_nameandsign_button=0x7f0a01d4;
        public static final int id_row_building_nameandsign_image=0x7f0a01d6;
        public static final int id_row_building_nameandsign_name=0x7f0a01d5;
        public static final int id_row_building_teleports_button=0x7f0a01d7;
        public static final int id_row_building_teleports_cost=0x7f0a01d9;
        public static final int id_row_building_teleports_name=0x7f0a01d8;
        public static final int id_row_buttonactions_construction_image=0x7f0a0211;
        public static final int id_row_buttonactions_construction_location=0x7f0a0213;
        public static final int id_row_buttonactions_construction_name=0x7f0a0212;
        public static final int id_row_buttonactions_guild_guild_button=0x7f0a01da;
        public static final int id_row_buttonactions_guild_guild_name=0x7f0a01dc;
        public static final int id_row_buttonactions_guild_guild_sign=0x7f0a01db;
        public static final int id_row_buttonactions_guild_guild_state=0x7f0a01dd;
        public static final int id_row_buttonactions_guildmember_button=0x7f0a01de;
        public static final int id_row_buttonactions_guildmember_connected=0x7f0a01e4;
        public static final int id_row_buttonactions_guildmember_degree=0x7f0a01e3;
        public static final int id_row_buttonactions_guildmember_image=0x7f0a01e0;
        public static final int id_row_buttonactions_guildmember_killvalue=0x7f0a01e5;
        public static final int id_row_buttonactions_guildmember_level=0x7f0a01e1;
        public static final int id_row_buttonactions_guildmember_texts=0x7f0a01df;
        public static final int id_row_buttonactions_guildmember_unionname=0x7f0a01e2;
        public static final int id_row_buttonactions_help_button=0x7f0a01e6;
        public static final int id_row_buttonactions_help_guildname=0x7f0a01eb;
        public static final int id_row_buttonactions_help_image=0x7f0a01e8;
        public static final int id_row_buttonactions_help_number=0x7f0a01e9;
        public static final int id_row_buttonactions_help_texts=0x7f0a01e7;
        public static final int id_row_buttonactions_help_unionname=0x7f0a01ea;
        public static final int id_row_buttonactions_mail_button=0x7f0a01f1;
        public static final int id_row_buttonactions_mail_checkbox=0x7f0a01f3;
        public static final int id_row_buttonactions_mail_contact=0x7f0a01f6;
        public static final int id_row_buttonactions_mail_contact_button=0x7f0a01ec;
        public static final int id_row_buttonactions_mail_contact_guildname=0x7f0a01f0;
        public static final int id_row_buttonactions_mail_contact_image=0x7f0a01ee;
        public static final int id_row_buttonactions_mail_contact_texts=0x7f0a01ed;
        public static final int id_row_buttonactions_mail_contact_unionname=0x7f0a01ef;
        public static final int id_row_buttonactions_mail_date=0x7f0a01f5;
        public static final int id_row_buttonactions_mail_image=0x7f0a01f7;
        public static final int id_row_buttonactions_mail_texts=0x7f0a01f2;
        public static final int id_row_buttonactions_mail_title=0x7f0a01f4;
        public static final int id_row_buttonactions_payment_amount=0x7f0a01fb;
        public static final int id_row_buttonactions_payment_button=0x7f0a01f8;
        public static final int id_row_buttonactions_payment_date=0x7f0a01fd;
        public static final int id_row_buttonactions_payment_desciption=0x7f0a01fc;
        public static final int id_row_buttonactions_payment_image=0x7f0a01fa;
        public static final int id_row_buttonactions_payment_texts=0x7f0a01f9;
        public static final int id_row_buttonactions_tournament_arena=0x7f0a0201;
        public static final int id_row_buttonactions_tournament_button=0x7f0a01fe;
        public static final int id_row_buttonactions_tournament_image=0x7f0a0200;
        public static final int id_row_buttonactions_tournament_location=0x7f0a0202;
        public static final int id_row_buttonactions_tournament_texts=0x7f0a01ff;
        public static final int id_row_buttonactions_tournament_union=0x7f0a0203;
        public static final int id_row_chat_member_info=0x7f0a0207;
        public static final int id_row_chat_member_layout=0x7f0a0204;
        public static final int id_row_chat_member_name=0x7f0a0205;
        public static final int id_row_chat_member_unread=0x7f0a0206;
        public static final int id_row_chat_message_author=0x7f0a0208;
        public static final int id_row_chat_message_text=0x7f0a0209;
        public static final int id_row_checkbox_name_checkbox=0x7f0a020a;
        public static final int id_row_checkbox_name_name=0x7f0a020b;
        public static final int id_row_chooseunion_button=0x7f0a020d;
        public static final int id_row_chooseunion_description=0x7f0a020f;
        public static final int id_row_chooseunion_image=0x7f0a0210;
        public static final int id_row_chooseunion_name=0x7f0a020e;
        public static final int id_row_create_button=0x7f0a0214;
        public static final int id_row_create_title=0x7f0a0215;
        public static final int id_row_find_contact_image=0x7f0a0217;
        public static final int id_row_find_contact_name=0x7f0a0216;
        public static final int id_row_game_servers_buttonext=0x7f0a0218;
        public static final int id_row_game_servers_number=0x7f0a0219;
        public static final int id_row_languages_image=0x7f0a021a;
        public static final int id_screen_areas_layout=0x7f0a0256;
        public static final int id_screen_union_layout=0x7f0a0257;
        public static final int id_selectimage_image=0x7f0a01b7;
        public static final int id_selectimage_selector=0x7f0a01b6;
        public static final int id_shape=0x7f0a029f;
        public static final int id_slot_amount=0x7f0a01bf;
        public static final int id_slot_icon=0x7f0a01be;
        public static final int id_spinner_left=0x7f0a01c1;
        public static final int id_spinner_number=0x7f0a01c3;
        public static final int id_spinner_right=0x7f0a01c4;
        public static final int id_spinner_sign=0x7f0a01c2;
        public static final int id_version=0x7f0a0284;
        public static final int id_vert_list_actions=0x7f0a0293;
        public static final int id_vert_list_title=0x7f0a0294;
        public static final int id_vert_list_title_img=0x7f0a027b;
        public static final int id_viewitem_image=0x7f0a01a3;
        public static final int id_viewitem_name=0x7f0a01a5;
        public static final int id_viewitem_number=0x7f0a01a4;
        public static final int row_leaguerating_name=0x7f0a021d;
        public static final int row_leaguerating_place=0x7f0a021b;
        public static final int row_leaguerating_rank=0x7f0a021e;
        public static final int row_leaguerating_rating=0x7f0a021c;
        public static final int scrollView1=0x7f0a00d0;
        public static final int tmpl_dialog_button=0x7f0a0295;
        public static final int view_ext_button_button_frame=0x7f0a018a;
        public static final int view_ext_button_button_layout=0x7f0a018b;
        public static final int view_ext_button_content_image=0x7f0a0189;
        public static final int view_ext_button_content_layout=0x7f0a0188;
        public static final int view_ext_button_layout=0x7f0a0187;
        public static final int view_modal_award_award=0x7f0a0297;
        public static final int view_modal_award_text1=0x7f0a0298;
        public static final int view_modal_award_text2=0x7f0a0299;
        public static final int view_modal_award_title=0x7f0a0296;
        public static final int view_modal_newlevel_level=0x7f0a029c;
        public static final int view_modal_newlevel_name=0x7f0a029b;
        public static final int view_modal_newlevel_text=0x7f0a029d;
        public static final int view_modal_newlevel_title=0x7f0a029a;
    }
    public static final class integer {
        public static final int heightBottomPanel=0x7f070001;
        public static final int heightTopPanel=0x7f070000;
    }
    public static final class layout {
        public static final int area_achievments=0x7f030000;
        public static final int area_building=0x7f030001;
        public static final int area_building_abstract_list=0x7f030002;
        public static final int area_building_argents=0x7f030003;
        public static final int area_building_artefacts=0x7f030004;
        public static final int area_building_build=0x7f030005;
        public static final int area_building_change_abilities=0x7f030006;
        public static final int area_building_change_characteristics=0x7f030007;
        public static final int area_building_content=0x7f030008;
        public static final int area_building_create_guild=0x7f030009;
        public static final int area_building_create_lot=0x7f03000a;
        public static final int area_building_edit_and_price=0x7f03000b;
        public static final int area_building_govern_garrison=0x7f03000c;
        public static final int area_building_guard_order=0x7f03000d;
        public static final int area_building_hire_hero=0x7f03000e;
        public static final int area_building_information=0x7f03000f;
        public static final int area_building_league=0x7f030010;
        public static final int area_building_list_and_description=0x7f030011;
        public static final int area_building_listview=0x7f030012;
        public static final int area_building_medical=0x7f030013;
        public static final int area_building_notice=0x7f030014;
        public static final int area_building_notice_create=0x7f030015;
        public static final int area_building_pass_mode=0x7f030016;
        public static final int area_building_repair_things=0x7f030017;
        public static final int area_building_sacrifice=0x7f030018;
        public static final int area_building_supercrafting_blancs=0x7f030019;
        public static final int area_building_supercrafting_step=0x7f03001a;
        public static final int area_building_supercrafting_views=0x7f03001b;
        public static final int area_building_task=0x7f03001c;
        public static final int area_building_tax=0x7f03001d;
        public static final int area_building_teach_skill=0x7f03001e;
        public static final int area_building_teleport=0x7f03001f;
        public static final int area_buttonactions_content=0x7f030020;
        public static final int area_buttonactions_create=0x7f030021;
        public static final int area_buttonactions_exchange=0x7f030022;
        public static final int area_buttonactions_guild=0x7f030023;
        public static final int area_buttonactions_mail=0x7f030024;
        public static final int area_buttonactions_mails=0x7f030025;
        public static final int area_buttonactions_purse=0x7f030026;
        public static final int area_buttonactions_tournament=0x7f030027;
        public static final int area_buttonactions_tournament_info=0x7f030028;
        public static final int area_buttonactions_twolists=0x7f030029;
        public static final int area_chat=0x7f03002a;
        public static final int area_filter=0x7f03002b;
        public static final int area_find_contact=0x7f03002c;
        public static final int area_fullscreen=0x7f03002d;
        public static final int area_hero_page1=0x7f03002e;
        public static final int area_hero_page2=0x7f03002f;
        public static final int area_hero_page3=0x7f030030;
        public static final int area_message_checkbox=0x7f030031;
        public static final int area_modal=0x7f030032;
        public static final int area_order=0x7f030033;
        public static final int area_settings=0x7f030034;
        public static final int area_union=0x7f030035;
        public static final int dlg_create_lot_artefact=0x7f030036;
        public static final int dlg_create_lot_resource=0x7f030037;
        public static final int dlg_create_lot_ruan=0x7f030038;
        public static final int dlg_dialog=0x7f030039;
        public static final int dlg_guild_sign_and_name=0x7f03003a;
        public static final int dlg_remove_artefact=0x7f03003b;
        public static final int element_battle_field=0x7f03003c;
        public static final int element_control_flipper=0x7f03003d;
        public static final int element_filter=0x7f03003e;
        public static final int element_heroes_guild=0x7f03003f;
        public static final int element_heroes_league=0x7f030040;
        public static final int element_heroes_union=0x7f030041;
        public static final int element_location_topsliding=0x7f030042;
        public static final int element_panel_actions=0x7f030043;
        public static final int element_state=0x7f030044;
        public static final int gview_ability=0x7f030045;
        public static final int gview_artefact=0x7f030046;
        public static final int gview_artefact_small=0x7f030047;
        public static final int gview_button=0x7f030048;
        public static final int gview_dummy=0x7f030049;
        public static final int gview_fight_characteristics=0x7f03004a;
        public static final int gview_hero=0x7f03004b;
        public static final int gview_item=0x7f03004c;
        public static final int gview_modern_dialog_all=0x7f03004d;
        public static final int gview_modern_dialog_image=0x7f03004e;
        public static final int gview_modern_dialog_nothing=0x7f03004f;
        public static final int gview_modern_dialog_title=0x7f030050;
        public static final int gview_navigate_dialog_all=0x7f030051;
        public static final int gview_navigate_dialog_image=0x7f030052;
        public static final int gview_navigate_dialog_nothing=0x7f030053;
        public static final int gview_navigate_dialog_title=0x7f030054;
        public static final int gview_price=0x7f030055;
        public static final int gview_resource=0x7f030056;
        public static final int gview_selectimage=0x7f030057;
        public static final int gview_sign_progessbar_number=0x7f030058;
        public static final int gview_slider=0x7f030059;
        public static final int gview_slot=0x7f03005a;
        public static final int gview_spinner=0x7f03005b;
        public static final int gview_toast=0x7f03005c;
        public static final int menu=0x7f03005d;
        public static final int row_building_action=0x7f03005e;
        public static final int row_building_name_and_sign=0x7f03005f;
        public static final int row_building_teleport=0x7f030060;
        public static final int row_buttonactions_guild_guild=0x7f030061;
        public static final int row_buttonactions_guild_member=0x7f030062;
        public static final int row_buttonactions_help=0x7f030063;
        public static final int row_buttonactions_mail_contact=0x7f030064;
        public static final int row_buttonactions_mail_mail=0x7f030065;
        public static final int row_buttonactions_payment=0x7f030066;
        public static final int row_buttonactions_tournaments=0x7f030067;
        public static final int row_chat_member=0x7f030068;
        public static final int row_chat_message=0x7f030069;
        public static final int row_checkbox_name=0x7f03006a;
        public static final int row_chooseunion_union=0x7f03006b;
        public static final int row_constuction=0x7f03006c;
        public static final int row_create=0x7f03006d;
        public static final int row_find_contact=0x7f03006e;
        public static final int row_game_servers=0x7f03006f;
        public static final int row_languages=0x7f030070;
        public static final int row_league_rating=0x7f030071;
        public static final int row_radiobutton=0x7f030072;
        public static final int row_textview=0x7f030073;
        public static final int scr_battle=0x7f030074;
        public static final int scr_createunion=0x7f030075;
        public static final int scr_default=0x7f030076;
        public static final int scr_loading=0x7f030077;
        public static final int scr_location=0x7f030078;
        public static final int scr_locker=0x7f030079;
        public static final int scr_login=0x7f03007a;
        public static final int scr_minimap=0x7f03007b;
        public static final int scr_registration=0x7f03007c;
        public static final int scr_vert_list_actions=0x7f03007d;
        public static final int tmpl_dialog_button=0x7f03007e;
        public static final int view_modal_award=0x7f03007f;
        public static final int view_modal_new_level=0x7f030080;
    }
    public static final class string {
        public static final int app_name=0x7f090000;
        public static final int empty=0x7f090003;
        public static final int loginLbl=0x7f090002;
        public static final int passwordLbl=0x7f090001;
    }
    public static final class style {
        public static final int Illodemir_ExtButtonView_Blue=0x7f050006;
        public static final int Illodemir_ExtButtonView_Yellow=0x7f05000a;
        public static final int Illodemiur=0x7f050000;
        public static final int Illodemiur_ActionButton=0x7f05002b;
        public static final int Illodemiur_BuildingAction_Name=0x7f050018;
        public static final int Illodemiur_BuildingButton=0x7f05002c;
        public static final int Illodemiur_Button=0x7f050001;
        public static final int Illodemiur_Button_Dialog=0x7f050036;
        public static final int Illodemiur_Characteristic=0x7f050031;
        public static final int Illodemiur_Chat_Message=0x7f050033;
        public static final int Illodemiur_Chat_Message_Author=0x7f050034;
        public static final int Illodemiur_Chat_Message_Text=0x7f050035;
        public static final int Illodemiur_CheckBox=0x7f050005;
        public static final int Illodemiur_ChooseUnion=0x7f050014;
        public static final int Illodemiur_ChooseUnion_CreateUnion=0x7f050017;
        public static final int Illodemiur_ChooseUnion_Description=0x7f050016;
        public static final int Illodemiur_ChooseUnion_Name=0x7f050015;
        public static final int Illodemiur_Dialog_Message=0x7f050038;
        public static final int Illodemiur_Dialog_Title=0x7f050037;
        public static final int Illodemiur_EditText=0x7f050002;
        public static final int Illodemiur_EditText1=0x7f050021;
        public static final int Illodemiur_EditText_SeekBar=0x7f050003;
        public static final int Illodemiur_GBorderedTextView=0x7f05000d;
        public static final int Illodemiur_GPriceView=0x7f05002f;
        public static final int Illodemiur_GameServerRow_Name=0x7f050013;
        public static final int Illodemiur_GameServerRow_Number=0x7f050012;
        public static final int Illodemiur_HorizontalList=0x7f050030;
        public static final int Illodemiur_HorizontalScroll=0x7f05002a;
        public static final int Illodemiur_Item=0x7f050019;
        public static final int Illodemiur_ItemMatchParent=0x7f05001b;
        public static final int Illodemiur_Item_Level=0x7f05001c;
        public static final int Illodemiur_Item_Resourse=0x7f05002e;
        public static final int Illodemiur_Item_RowTitle=0x7f050032;
        public static final int Illodemiur_Item_Text=0x7f05001d;
        public static final int Illodemiur_Item_Text_BattleDescription=0x7f050023;
        public static final int Illodemiur_Item_Text_Description=0x7f050022;
        public static final int Illodemiur_Item_Text_MenuItem=0x7f05003b;
        public static final int Illodemiur_Item_Text_Name=0x7f05001e;
        public static final int Illodemiur_Item_Text_Parameter=0x7f050024;
        public static final int Illodemiur_Item_Text_Quantity=0x7f050025;
        public static final int Illodemiur_Item_Text_Strength=0x7f050026;
        public static final int Illodemiur_Item_Text_Version=0x7f05003a;
        public static final int Illodemiur_Item_Title=0x7f05002d;
        public static final int Illodemiur_Label=0x7f05001f;
        public static final int Illodemiur_LabelLeft=0x7f050020;
        public static final int Illodemiur_Page=0x7f05001a;
        public static final int Illodemiur_Panel=0x7f050027;
        public static final int Illodemiur_Panel1=0x7f050028;
        public static final int Illodemiur_SeekBar=0x7f050004;
        public static final int Illodemiur_ServerDialog_Answer=0x7f050039;
        public static final int Illodemiur_VertListActionsLayout=0x7f050010;
        public static final int Illodemiur_VertListActionsTitle=0x7f050011;
        public static final int Illodemiur_VerticalScroll=0x7f050029;
        public static final int Illodemiur_View_ExtButton_Blue_FirstTextView=0x7f050008;
        public static final int Illodemiur_View_ExtButton_Blue_SecondTextView=0x7f050009;
        public static final int Illodemiur_View_ExtButton_TextView=0x7f050007;
        public static final int Illodemiur_View_ExtButton_Yellow_FirstTextView=0x7f05000b;
        public static final int Illodemiur_View_ExtButton_Yellow_SecondTextView=0x7f05000c;
        public static final int Illodemiur_View_ResourceValue=0x7f05000e;
        public static final int Illodemiur_View_SlotValue=0x7f05000f;
    }
    public static final class styleable {
        /** Attributes that can be used with a GExtButton.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #GExtButton_buttonDrawable ru.ralladex.client.android:buttonDrawable}</code></td><td></td></tr>
           <tr><td><code>{@link #GExtButton_firstText ru.ralladex.client.android:firstText}</code></td><td></td></tr>
           <tr><td><code>{@link #GExtButton_firstTextStyle ru.ralladex.client.android:firstTextStyle}</code></td><td></td></tr>
           <tr><td><code>{@link #GExtButton_firstTextVisible ru.ralladex.client.android:firstTextVisible}</code></td><td></td></tr>
           <tr><td><code>{@link #GExtButton_secondText ru.ralladex.client.android:secondText}</code></td><td></td></tr>
           <tr><td><code>{@link #GExtButton_secondTextStyle ru.ralladex.client.android:secondTextStyle}</code></td><td></td></tr>
           <tr><td><code>{@link #GExtButton_secondTextVisible ru.ralladex.client.android:secondTextVisible}</code></td><td></td></tr>
           </table>
           @see #GExtButton_buttonDrawable
           @see #GExtButton_firstText
           @see #GExtButton_firstTextStyle
           @see #GExtButton_firstTextVisible
           @see #GExtButton_secondText
           @see #GExtButton_secondTextStyle
           @see #GExtButton_secondTextVisible
         */
        public static final int[] GExtButton = {
            0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004,
            0x7f010005, 0x7f010006, 0x7f010007
        };
        /** <p>This symbol is the offset where the {@link ru.ralladex.client.android.R.attr#buttonDrawable}
          attribute's value can be found in the {@link #GExtButton} array.
          @attr name ru.ralladex.client.android:buttonDrawable
        */
        public static final int GExtButton_buttonDrawable = 0;
        /** <p>This symbol is the offset where the {@link ru.ralladex.client.android.R.attr#firstText}
          attribute's value can be found in the {@link #GExtButton} array.
          @attr name ru.ralladex.client.android:firstText
        */
        public static final int GExtButton_firstText = 3;
        /** <p>This symbol is the offset where the {@link ru.ralladex.client.android.R.attr#firstTextStyle}
          attribute's value can be found in the {@link #GExtButton} array.
          @attr name ru.ralladex.client.android:firstTextStyle
        */
        public static final int GExtButton_firstTextStyle = 1;
        /** <p>This symbol is the offset where the {@link ru.ralladex.client.android.R.attr#firstTextVisible}
          attribute's value can be found in the {@link #GExtButton} array.
          @attr name ru.ralladex.client.android:firstTextVisible
        */
        public static final int GExtButton_firstTextVisible = 2;
        /** <p>This symbol is the offset where the {@link ru.ralladex.client.android.R.attr#secondText}
          attribute's value can be found in the {@link #GExtButton} array.
          @attr name ru.ralladex.client.android:secondText
        */
        public static final int GExtButton_secondText = 6;
        /** <p>This symbol is the offset where the {@link ru.ralladex.client.android.R.attr#secondTextStyle}
          attribute's value can be found in the {@link #GExtButton} array.
          @attr name ru.ralladex.client.android:secondTextStyle
        */
        public static final int GExtButton_secondTextStyle = 4;
        /** <p>This symbol is the offset where the {@link ru.ralladex.client.android.R.attr#secondTextVisible}
          attribute's value can be found in the {@link #GExtButton} array.
          @attr name ru.ralladex.client.android:secondTextVisible
        */
        public static final int GExtButton_secondTextVisible = 5;
        /** Attributes that can be used with a GPriceView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #GPriceView_iconDrawable ru.ralladex.client.android:iconDrawable}</code></td><td></td></tr>
           </table>
           @see #GPriceView_iconDrawable
         */
        public static final int[] GPriceView = {
            0x7f01000f
        };
        /** <p>This symbol is the offset where the {@link ru.ralladex.client.android.R.attr#iconDrawable}
          attribute's value can be found in the {@link #GPriceView} array.
          @attr name ru.ralladex.client.android:iconDrawable
        */
        public static final int GPriceView_iconDrawable = 0;
        /** Attributes that can be used with a GResourceView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #GResourceView_resourceIcon ru.ralladex.client.android:resourceIcon}</code></td><td></td></tr>
           <tr><td><code>{@link #GResourceView_resourceValue ru.ralladex.client.android:resourceValue}</code></td><td></td></tr>
           </table>
           @see #GResourceView_resourceIcon
           @see #GResourceView_resourceValue
         */
        public static final int[] GResourceView = {
            0x7f010010, 0x7f010011
        };
        /** <p>This symbol is the offset where the {@link ru.ralladex.client.android.R.attr#resourceIcon}
          attribute's value can be found in the {@link #GResourceView} array.
          @attr name ru.ralladex.client.android:resourceIcon
        */
        public static final int GResourceView_resourceIcon = 0;
        /** <p>This symbol is the offset where the {@link ru.ralladex.client.android.R.attr#resourceValue}
          attribute's value can be found in the {@link #GResourceView} array.
          @attr name ru.ralladex.client.android:resourceValue
        */
        public static final int GResourceView_resourceValue = 1;
        /** Attributes that can be used with a GSelectImage.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #GSelectImage_selector ru.ralladex.client.android:selector}</code></td><td></td></tr>
           </table>
           @see #GSelectImage_selector
         */
        public static final int[] GSelectImage = {
            0x7f01000a
        };
        /** <p>This symbol is the offset where the {@link ru.ralladex.client.android.R.attr#selector}
          attribute's value can be found in the {@link #GSelectImage} array.
          @attr name ru.ralladex.client.android:selector
        */
        public static final int GSelectImage_selector = 0;
        /** Attributes that can be used with a GSlotView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #GSlotView_slotAmount ru.ralladex.client.android:slotAmount}</code></td><td></td></tr>
           <tr><td><code>{@link #GSlotView_slotIcon ru.ralladex.client.android:slotIcon}</code></td><td></td></tr>
           </table>
           @see #GSlotView_slotAmount
           @see #GSlotView_slotIcon
         */
        public static final int[] GSlotView = {
            0x7f010012, 0x7f010013
        };
        /** <p>This symbol is the offset where the {@link ru.ralladex.client.android.R.attr#slotAmount}
          attribute's value can be found in the {@link #GSlotView} array.
          @attr name ru.ralladex.client.android:slotAmount
        */
        public static final int GSlotView_slotAmount = 1;
        /** <p>This symbol is the offset where the {@link ru.ralladex.client.android.R.attr#slotIcon}
          attribute's value can be found in the {@link #GSlotView} array.
          @attr name ru.ralladex.client.android:slotIcon
        */
        public static final int GSlotView_slotIcon = 0;
        /** Attributes that can be used with a GTextFont.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #GTextFont_font ru.ralladex.client.android:font}</code></td><td></td></tr>
           </table>
           @see #GTextFont_font
         */
        public static final int[] GTextFont = {
            0x7f010000
        };
        /** <p>This symbol is the offset where the {@link ru.ralladex.client.android.R.attr#font}
          attribute's value can be found in the {@link #GTextFont} array.
          @attr name ru.ralladex.client.android:font
        */
        public static final int GTextFont_font = 0;
        /** Attributes that can be used with a GBorderedTextView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #GBorderedTextView_borderColor ru.ralladex.client.android:borderColor}</code></td><td></td></tr>
           <tr><td><code>{@link #GBorderedTextView_borderWidth ru.ralladex.client.android:borderWidth}</code></td><td></td></tr>
           </table>
           @see #GBorderedTextView_borderColor
           @see #GBorderedTextView_borderWidth
         */
        public static final int[] GBorderedTextView = {
            0x7f010008, 0x7f010009
        };
        /** <p>This symbol is the offset where the {@link ru.ralladex.client.android.R.attr#borderColor}
          attribute's value can be found in the {@link #GBorderedTextView} array.
          @attr name ru.ralladex.client.android:borderColor
        */
        public static final int GBorderedTextView_borderColor = 0;
        /** <p>This symbol is the offset where the {@link ru.ralladex.client.android.R.attr#borderWidth}
          attribute's value can be found in the {@link #GBorderedTextView} array.
          @attr name ru.ralladex.client.android:borderWidth
        */
        public static final int GBorderedTextView_borderWidth = 1;
        /** Attributes that can be used with a GCircleProgressView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #GCircleProgressView_currentValue ru.ralladex.client.android:currentValue}</code></td><td></td></tr>
           <tr><td><code>{@link #GCircleProgressView_finishAngle ru.ralladex.client.android:finishAngle}</code></td><td></td></tr>
           <tr><td><code>{@link #GCircleProgressView_progressDrawable ru.ralladex.client.android:progressDrawable}</code></td><td></td></tr>
           <tr><td><code>{@link #GCircleProgressView_startAngle ru.ralladex.client.android:startAngle}</code></td><td></td></tr>
           </table>
           @see #GCircleProgressView_currentValue
           @see #GCircleProgressView_finishAngle
           @see #GCircleProgressView_progressDrawable
           @see #GCircleProgressView_startAngle
         */
        public static final int[] GCircleProgressView = {
            0x7f01000b, 0x7f01000c, 0x7f01000d, 0x7f01000e
        };
        /** <p>This symbol is the offset where the {@link ru.ralladex.client.android.R.attr#currentValue}
          attribute's value can be found in the {@link #GCircleProgressView} array.
          @attr name ru.ralladex.client.android:currentValue
        */
        public static final int GCircleProgressView_currentValue = 2;
        /** <p>This symbol is the offset where the {@link ru.ralladex.client.android.R.attr#finishAngle}
          attribute's value can be found in the {@link #GCircleProgressView} array.
          @attr name ru.ralladex.client.android:finishAngle
        */
        public static final int GCircleProgressView_finishAngle = 1;
        /** <p>This symbol is the offset where the {@link ru.ralladex.client.android.R.attr#progressDrawable}
          attribute's value can be found in the {@link #GCircleProgressView} array.
          @attr name ru.ralladex.client.android:progressDrawable
        */
        public static final int GCircleProgressView_progressDrawable = 3;
        /** <p>This symbol is the offset where the {@link ru.ralladex.client.android.R.attr#startAngle}
          attribute's value can be found in the {@link #GCircleProgressView} array.
          @attr name ru.ralladex.client.android:startAngle
        */
        public static final int GCircleProgressView_startAngle = 0;
    }
}
