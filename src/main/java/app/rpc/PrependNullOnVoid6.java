package app.rpc;

import messaging.Feature;

import java.util.ArrayList;

class PrependNullOnVoid6 implements Messages.VoidCallback {
    final ArrayList list;
    final Feature.Reply reply;

    PrependNullOnVoid6(ArrayList list, Feature.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override // rpc.Messages.VoidCallback
    public void error(Throwable th) {
        this.reply.reply(Messages.wrapError(th));
    }

    @Override // rpc.Messages.VoidCallback
    public void success() {
        // Slot 0 gets null on success. Existing entries shift by one, so [a] becomes [null, a].
        this.list.add(0, null);
        this.reply.reply(this.list);
    }
}
