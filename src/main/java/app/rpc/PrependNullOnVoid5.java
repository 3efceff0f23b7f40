package app.rpc;

import messaging.Feature;

import java.util.ArrayList;

class PrependNullOnVoid5 implements Messages.VoidCallback {
    final ArrayList list;
    final Feature.Reply reply;

    PrependNullOnVoid5(ArrayList list, Feature.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override // rpc.Messages.VoidCallback
    public void error(Throwable th) {
        this.reply.reply(Messages.wrapError(th));
    }

    @Override // rpc.Messages.VoidCallback
    public void success() {
        // Null holds index 0 for a call with no result, so [a, b] becomes [null, a, b].
        this.list.add(0, null);
        this.reply.reply(this.list);
    }
}
