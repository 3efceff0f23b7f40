package app.rpc;

import messaging.Feature;

import java.util.ArrayList;

class PrependNullOnVoid8 implements Messages.VoidCallback {
    final ArrayList list;
    final Feature.Reply reply;

    PrependNullOnVoid8(ArrayList list, Feature.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override // rpc.Messages.VoidCallback
    public void error(Throwable th) {
        this.reply.reply(Messages.wrapError(th));
    }

    @Override // rpc.Messages.VoidCallback
    public void success() {
        // A null placeholder takes index 0 and everything else shifts right, so [a, b] becomes
        // [null, a, b].
        this.list.add(0, null);
        this.reply.reply(this.list);
    }
}
