package app.rpc;

import messaging.Feature;

import java.util.ArrayList;

class PrependNullOnVoid10 implements Messages.VoidCallback {
    final ArrayList list;
    final Feature.Reply reply;

    PrependNullOnVoid10(ArrayList list, Feature.Reply reply) {
        this.list = list;
        this.reply = reply;
    }

    @Override // rpc.Messages.VoidCallback
    public void error(Throwable th) {
        this.reply.reply(Messages.wrapError(th));
    }

    @Override // rpc.Messages.VoidCallback
    public void success() {
        // Null takes slot 0 since there is no result value, so [a] becomes [null, a] in the reply.
        this.list.add(0, null);
        this.reply.reply(this.list);
    }
}
